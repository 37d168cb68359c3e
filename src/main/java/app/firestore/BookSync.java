/*
 * Writes books and local-user settings to Firestore under the signed-in license user's document,
 * at license users/{license user id}/local users/{user id}, with each book in that user's books
 * subcollection. uploadNewBook creates a book document with a generated id and stores that id as
 * the book's subtitle. updateBook finds the same document again through that subtitle, so a book
 * has to be uploaded before it can be updated. Each method starts its write and carries on at
 * once, updating local lists and listeners whatever the write's outcome. The license user must be
 * set in SessionState before any call.
 */
package app.firestore;

import app.model.Book;
import app.model.SessionState;
import app.model.UserProfile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.listener.BookListListener;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import app.ui.UiUtils;
import si.alvovel.kobi.kobi.activities.BookReaderActivity;
import si.alvovel.kobi.kobi.activities.OCRPreviewActivity;

public abstract class BookSync {
	/**
	 * A null selectedUser makes this a no-op: nothing is written, the book is not added and the
	 * listener is not called.
	 */
	public static void uploadNewBook(Context context, BookListListener listener, UserProfile selectedUser, Book book) {
		if (selectedUser == null) {
			return;
		}

		FirebaseFirestore db = FirebaseFirestore.getInstance();
		String selectedUserId = selectedUser.getDocumentId();

		// The keys are the Firestore field names. updateBook sends the same keys except the two
		// cover names and the library link, so those three fields are only set here.
		Map sendData = new HashMap();
		sendData.put("book title", book.getTitle());
		sendData.put("book author", book.getAuthor());
		sendData.put("book publisher", book.getPublisher());
		sendData.put("book publish date", book.getDateAdded());
		sendData.put("book_iso_language", book.getLanguage().getLanguage());
		sendData.put("book type", UiUtils.importTypeToInt(book.getBookSource()));
		sendData.put("book color", book.getBorderColorIndex());
		sendData.put("book text", book.getText());
		// Set to the current time here; updateBook later sends back book.getDateCreated() instead.
		sendData.put("book created timestamp", Timestamp.now());
		sendData.put("book last read timestamp", book.getDateModified());
		sendData.put("book bookmark position", book.getPageProgress());
		sendData.put("book last page", book.getReadingProgress());
		sendData.put("book finished", book.isFinished());
		sendData.put("book_credits", book.getCredits());
		sendData.put("book_license", book.getLicense());
		sendData.put("reading_run", book.getReadCount());
		sendData.put("nid", book.getPageCount());
		sendData.put("level", book.getLevel());
		sendData.put("cover_small_name", book.coverSmallName);
		sendData.put("cover_large_name", book.coverLargeName);
		sendData.put("link_to_library", book.sourceId);

		// document() with no argument gives a new reference whose generated id is available at
		// once, before the write reaches the server.
		DocumentReference userRef = db.collection("license users").document(SessionState.instance.getLicenseUser().getDocumentId()).collection("local users").document(selectedUserId).collection("books").document();
		userRef.set(sendData).addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
			}
		});

		// Storing the id in the subtitle is what lets updateBook and the reader find this document
		// again.
		book.setSubtitle(userRef.getId());
		selectedUser.getBooks().add(book);
		if (listener != null) {
			listener.onBookAdded(book);
		}

		// Opens the new book in the reader when called from the OCR preview.
		try {
			// For a context that is not an OCRPreviewActivity this cast throws. The catch below
			// then logs and skips opening the reader, which is the normal path for every other
			// caller.
			OCRPreviewActivity ocrPreviewActivity = (OCRPreviewActivity) context;
			Intent intent = new Intent(context, BookReaderActivity.class);
			// The reader finds the book by its document id, as when opened from the dashboard.
			intent.putExtra("bookId", book.getSubtitle());
			ocrPreviewActivity.startActivity(intent);
			// Finishing the preview removes it from the back stack, so leaving the reader does not
			// return to it.
			ocrPreviewActivity.finish();
		}
		catch (Exception ex) {
			Log.d("mydebug", "Not ocr activity");
		}
	}

	public static void updateBook(Context context, Book book) {
		// A null book, or no selected user in the session, ends the call without writing.
		if (book == null) return;
		FirebaseFirestore db = FirebaseFirestore.getInstance();

		SessionState session = SessionState.instance;
		UserProfile user = session.getLicenseUser().getSelectedUser();
		if (user == null) {
			return;
		}
		String userId = user.getDocumentId();
		// The subtitle must hold the document id set by uploadNewBook. Firestore's update fails
		// when the document does not exist, and that failure is ignored below.
		String bookId = book.getSubtitle();

		Map sendData = new HashMap();
		sendData.put("book title", book.getTitle());
		sendData.put("book author", book.getAuthor());
		sendData.put("book publisher", book.getPublisher());
		sendData.put("book publish date", book.getDateAdded());
		sendData.put("book_iso_language", book.getLanguage().getLanguage());
		sendData.put("book type", UiUtils.importTypeToInt(book.getBookSource()));
		sendData.put("book color", book.getBorderColorIndex());
		sendData.put("book text", book.getText());
		sendData.put("book created timestamp", book.getDateCreated());
		sendData.put("book last read timestamp", book.getDateModified());
		sendData.put("book bookmark position", book.getPageProgress());
		sendData.put("book last page", book.getReadingProgress());
		sendData.put("book finished", book.isFinished());
		sendData.put("book_credits", book.getCredits());
		sendData.put("book_license", book.getLicense());
		sendData.put("reading_run", book.getReadCount());
		sendData.put("nid", book.getPageCount());
		sendData.put("level", book.getLevel());

		DocumentReference userRef = db.collection("license users").document(SessionState.instance.getLicenseUser().getDocumentId()).collection("local users").document(userId).collection("books").document(bookId);
		userRef.update(sendData).addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
			}
		});
	}

	/**
	 * Both the target document and the archived flag come from the session's selected user, not
	 * from updatedUser. Only the name, buddy index, reading level and reading language are taken
	 * from updatedUser.
	 */
	public static void updateUser(UserProfile updatedUser, BookListListener listener) {
		FirebaseFirestore db = FirebaseFirestore.getInstance();

		SessionState session = SessionState.instance;
		String selectedUserId = session.getSelectedUser().getDocumentId();

		boolean isUserArchived = session.getSelectedUser().isArchived();

		Map sendData = new HashMap();
		sendData.put("local user name", updatedUser.getName());
		// A negative buddy index is left out, so the value already stored is kept.
		if (updatedUser.getBuddyIndex() >= 0) {
			sendData.put("buddy_index", updatedUser.getBuddyIndex());
		}
		sendData.put("archived", isUserArchived);
		sendData.put("reading_level", updatedUser.getReadingLevel());
		sendData.put("reading_language", updatedUser.getReadingLanguage());

		DocumentReference userRef = db.collection("license users").document(SessionState.instance.getLicenseUser().getDocumentId()).collection("local users").document(selectedUserId);
		userRef.update(sendData).addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {

			}
		});

		// The listener is told before the update has finished, and also when it fails.
		if (listener != null) {
			listener.onUserUpdated();
		}
	}
}
