/*
 * Shows a dialog where the user rates a book and can then share it. onCreateView reads the book id
 * argument and calls loadBook. loadBook finds the book in the selected user's profile, fills the
 * rating list, title and cover, and registers the share launcher; if the book is missing, the
 * dialog is dismissed. A rating tapped in the adapter reaches handleRating through RatingCallback,
 * which saves it and either dismisses or reveals the share bar. The share button loads the large
 * cover, ShareCallback builds a send intent with images and text, and each launcher result raises
 * a stored share count.
 */
package app.dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import app.firestore.AnalyticsTracker;
import app.firestore.CoverCache;
import app.firestore.FirestoreRepository;
import app.firestore.PurchaseStatus;
import app.model.Book;
import app.model.SessionState;
import app.model.UserProfile;
import app.ui.ContentUtils;
import app.ui.adapters.BookRatingAdapter;
import app.ui.binding.ListWithGuidelineBinding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableKt;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public final class BookRateShareFragment extends NotificationDialogBase {

    /**
     * Single factory instance; callers build the dialog through FACTORY.create so the argument and
     * result key are always set.
     */
    public static final Factory FACTORY = new Factory(null);

    private ListWithGuidelineBinding binding;
    /**
     * Filled from the "book_doc_id" argument in onCreateView before loadBook reads it; a missing
     * or null argument leaves it as "".
     */
    private String bookDocId = "";
    /**
     * Null until loadBook finds a match, and stays null when the lookup fails, in which case the
     * dialog is dismissed.
     */
    private Book book;
    /**
     * Registered in loadBook only after the book is found, so it stays null when the dialog is
     * dismissed early; ShareCallback launches nothing in that case.
     */
    private ActivityResultLauncher<Intent> shareLauncher;

    /**
     * Throws if the binding is null, which is the case before onCreateView assigns it and after
     * onDestroyView clears it.
     */
    private ListWithGuidelineBinding requireBinding() {
        ListWithGuidelineBinding localBinding = binding;
        Intrinsics.checkNotNull(localBinding);
        return localBinding;
    }

    /**
     * Writes the bitmap into the shared image store through MediaStore and returns its content
     * URI, or null when the bitmap is null, the store returns no path, or the insert throws.
     */
    private Uri saveBitmapToUri(final Context context, final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        try {
            // The image title is "IMG_" plus the current time in milliseconds, so two saves in the
            // same millisecond get the same title.
            final String path = MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                bitmap,
                "IMG_" + System.currentTimeMillis(),
                null
            );
            Log.d("mydebug", "Path: " + path);
            // insertImage returns the new entry's URI as a string, or null on failure, which is
            // passed through as a null Uri.
            return path == null ? null : Uri.parse(path);
        } catch (final Exception exception) {
            return null;
        }
    }

    /**
     * Activity result handler for the share chooser. It runs for every result, whatever the result
     * code, so a cancelled chooser is counted too.
     */
    private static void recordShareCount(final BookRateShareFragment this$0, final ActivityResult result) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");

        // Reads the stored count, defaulting to 0, and adds one; for example a stored 4 becomes 5,
        // which is both written back and sent to analytics.
        final int currentCount = ContentUtils.getIntPref(
            this$0.getContext(),
            "sharedPrefs",
            "story_share_count",
            0
        ) + 1;
        ContentUtils.putIntPref(
            this$0.getContext(),
            "sharedPrefs",
            "story_share_count",
            currentCount
        );
        AnalyticsTracker.tracker.logIntEvent(
            this$0.getContext(),
            "story_shared",
            "story_share_count",
            currentCount
        );
    }

    /**
     * Click handler for the action button; it only forwards to shareBook.
     */
    private static void onShareClicked(final BookRateShareFragment this$0, final View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.shareBook();
    }

    /**
     * Handles a rating picked in the list. It stores the rating for the current book, logs it,
     * then either closes the dialog or shows the share bar.
     */
    private void handleRating(final BookRatingAdapter.BookRating rating) {
        Log.d("mydebug", "Selected rating: " + rating.getOption().name());

        final SessionState sessionState = SessionState.instance;
        final UserProfile currentUser = sessionState.getSelectedUser();
        // With no selected user, or no loaded book, nothing is saved, but the analytics event and
        // the visibility change below still run.
        if (currentUser != null) {
            final LicenseUserModel licenseUser = sessionState.getLicenseUser();
            // The license id falls back to "" when there is no license user or it has no document
            // id.
            final String licenseId = licenseUser == null || licenseUser.getDocumentId() == null
                ? ""
                : licenseUser.getDocumentId();
            final Book currentBook = book;
            if (currentBook != null) {
                // Both completion callbacks are no-op actions, so the dialog does not wait for or
                // react to the save.
                FirestoreRepository.Companion.updateBookRating(
                    currentUser,
                    licenseId,
                    currentBook,
                    rating,
                    NoOpAction.INSTANCE,
                    NoOpAction2.INSTANCE
                );
            }
        }

        // The logged value is the option's enum name lower-cased with the root locale, so it does
        // not vary with the device language.
        AnalyticsTracker.tracker.logStringEvent(
            getContext(),
            "story_rated",
            "story_rating",
            rating.getOption().name().toLowerCase(Locale.ROOT)
        );

        // When reading is blocked the dialog stays open and fades the share bar in over 200 ms,
        // from the alpha of 0 that loadBook set for unrated books; otherwise a rating closes the
        // dialog.
        if (PurchaseStatus.instance.isReadingBlocked()) {
            requireBinding().bottomBar.setVisibility(View.VISIBLE);
            requireBinding().bottomBar.animate().alpha(1f).setDuration(200L);
        } else {
            dismiss();
        }
    }

    /**
     * Starts sharing by loading the book's large cover asynchronously; ShareCallback builds and
     * launches the intent once the cover is loaded.
     */
    private void shareBook() {
        if (book == null) {
            dismiss();
            return;
        }

        // The context comes from the title view, so this requires a live binding.
        final Context context = requireBinding().title.getContext();
        CoverCache.instance.loadCover(
            context,
            Objects.requireNonNull(book).coverLargeName,
            new ShareCallback(context)
        );
    }

    /**
     * Looks up the book for bookDocId and sets up the whole dialog UI. It must run after the
     * binding is inflated because every step goes through requireBinding.
     */
    public void loadBook() {
        final SessionState sessionState = SessionState.instance;
        final UserProfile currentUser = sessionState.getSelectedUser();
        // Without a selected user, or with no matching id, book stays null and the dialog closes
        // before anything else is set up.
        book = currentUser != null ? currentUser.findBookById(bookDocId) : null;
        if (book == null) {
            dismiss();
            return;
        }

        // Each share chooser result is passed to recordShareCount.
        shareLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> recordShareCount(this, result)
        );

        // Rating chips are laid out in rows that wrap and are centred horizontally.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        requireBinding().list.setLayoutManager(layoutManager);

        // The adapter reports taps through RatingCallback, which forwards each chosen rating to
        // handleRating.
        final Context context = requireContext();
        RatingCallback callback = new RatingCallback();
        BookRatingAdapter adapter = new BookRatingAdapter(context, callback);
        requireBinding().list.setAdapter(adapter);

        // The title line is the localized author label, a space, then the author name.
        String author = getString(R.string.txtBookAuthor) + " " + (book == null ? null :
            book.getAuthor());
        requireBinding().title.setText(author);
        requireBinding().caption.setText(book == null ? null : book.getTitle());

        // Loads the large cover into the end icon; CoverCallback leaves the icon unchanged if no
        // drawable arrives.
        final CoverCache coverCache = CoverCache.instance;
        final Context imageContext = requireBinding().endIcon.getContext();
        coverCache.loadCover(
            imageContext,
            book == null ? null : book.coverLargeName,
            new CoverCallback()
        );

        // Sharing is started from the action button in the bottom bar.
        requireBinding().actionButton.setOnClickListener(view -> onShareClicked(this, view));

        // A book with no rating, null or empty, shows the header and hides the share bar;
        // otherwise only the share bar is shown.
        if ((book == null ? null : book.rating) == null || Intrinsics.areEqual(
            book == null ? null : book.rating,
            ""
        )) {
            requireBinding().header.setAlpha(1f);
            requireBinding().header.setVisibility(View.VISIBLE);
            requireBinding().bottomBar.setAlpha(0f);
            requireBinding().bottomBar.setVisibility(View.GONE);
            return;
        }

        requireBinding().header.setAlpha(0f);
        requireBinding().header.setVisibility(View.GONE);
        requireBinding().bottomBar.setAlpha(1f);
        requireBinding().bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The binding is assigned before loadBook, which relies on it through requireBinding.
        binding = ListWithGuidelineBinding.inflate(inflater, container, false);
        final View root = requireBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");

        final Bundle arguments = getArguments();
        // Both a missing arguments bundle and a null stored value end up as "".
        final String arg = arguments == null ? "" : arguments.getString("book_doc_id", "");
        bookDocId = arg == null ? "" : arg;
        // loadBook may dismiss the dialog here, but the inflated root is still returned.
        loadBook();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes any later requireBinding call throw until a new view is
        // created.
        binding = null;
    }

    /**
     * Kotlin one-argument function passed to BookRatingAdapter; invoke casts the argument to
     * BookRating and returns Unit.
     */
    private final class RatingCallback extends Lambda implements Function1 {

        RatingCallback() {
            super(1);
        }

        public void onRatingClicked(final BookRatingAdapter.BookRating rating) {
            Intrinsics.checkNotNullParameter(rating, "it");
            handleRating(rating);
        }

        @Override
        public Object invoke(final Object value) {
            onRatingClicked((BookRatingAdapter.BookRating) value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Kotlin one-argument callback for CoverCache; it sets the loaded cover on the end icon.
     */
    private final class CoverCallback extends Lambda implements Function1 {

        CoverCallback() {
            super(1);
        }

        public void onCoverLoaded(final Drawable drawable) {
            // A null drawable, meaning no cover was loaded, leaves the icon as it is.
            if (drawable != null) {
                requireBinding().endIcon.setImageDrawable(drawable);
            }
        }

        @Override
        public Object invoke(final Object value) {
            onCoverLoaded((Drawable) value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Cover-load callback that builds the share intent and launches it through the chooser. It
     * holds the context taken when shareBook started.
     */
    private final class ShareCallback extends Lambda implements Function1 {

        private final Context shareContext;

        ShareCallback(final Context shareContext) {
            super(1);
            this.shareContext = shareContext;
        }

        public void onDrawableLoaded(final Drawable drawable) {
            final Intent shareIntent;
            // With a cover, up to two images are shared (the cover and the app logo, each drawn at
            // 600×600 and saved to the image store); without one, only plain text is sent.
            if (drawable != null) {
                shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                shareIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                final Bitmap bitmap = DrawableKt.toBitmap(drawable, 600, 600, null);
                final Uri uri = saveBitmapToUri(
                    shareContext,
                    bitmap
                );
                final Drawable logoDrawable = ResourcesCompat.getDrawable(
                    shareContext.getResources(),
                    R.drawable.logo_tr,
                    null
                );
                final Bitmap logoBitmap = logoDrawable == null ? null : DrawableKt.toBitmap(
                    logoDrawable,
                    600,
                    600,
                    null
                );
                final Uri logoUri = saveBitmapToUri(
                    shareContext,
                    logoBitmap
                );
                // Only URIs that were saved successfully are added, so the stream list can hold
                // zero, one or two images.
                final ArrayList images = new ArrayList();
                if (uri != null) {
                    images.add(uri);
                }
                if (logoUri != null) {
                    images.add(logoUri);
                }
                shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", images);
                // The read grant lets the receiving app open the content URIs in the stream list.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
            } else {
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
            }

            // addFlags keeps every flag set earlier, including the read grant, and adds
            // FLAG_ACTIVITY_NEW_TASK (268435456).
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final String subject = BookRateShareFragment.this.getString(R.string.txtBookShareEmailSubject);
            Intrinsics.checkNotNullExpressionValue(subject, "getString(R.string.txtBookShareEmailSubject)");
            final String title = BookRateShareFragment.this.getString(R.string.txtReadyToShareShort);
            final String bookTitle = book == null ? null : book.getTitle();
            final String authorTitle = BookRateShareFragment.this.getString(R.string.txtBookAuthor);
            final String author = book == null ? null : book.getAuthor();
            final String ratedPrefix = BookRateShareFragment.this.getString(R.string.txtReadyToShareRated);
            final String content = book == null ? null : book.getText();
            // HTML line breaks in the book text, both "<br />" and "<br>", become newline
            // characters so the shared text reads as plain lines.
            final String normalized = content == null ? null
                : StringsKt.replace(
                StringsKt.replace(content, "<br />", "\n", false),
                "<br>",
                "\n",
                false
            );
            // The message is laid out as: heading, blank line, book title, author label and name
            // with the rated prefix, blank line, text, then the signature, separated by runs of
            // newlines.
            final String emailText = title + "\n\n" + bookTitle + "\n" + authorTitle +
                " " + author + " " + ratedPrefix + "\n\n" + normalized + "\n\n\n" +
                BookRateShareFragment.this.getString(R.string.txtBookShareEmailSignature) +
                "\n\n\n";
            // The label is looked up from the book's rating, lower-cased, and replaces every
            // %RATING% placeholder in the message text.
            final String rating = BookRatingAdapter.RatingOption.companion
                .labelFor(
                    shareContext,
                    book == null || book.rating == null ? "" : book.rating
                )
                .toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(rating, "toLowerCase(...)");
            final String finalText = StringsKt.replace(
                emailText,
                "%RATING%",
                rating,
                false
            );
            shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
            shareIntent.putExtra("android.intent.extra.TITLE", subject);
            shareIntent.putExtra("android.intent.extra.TEXT", finalText);
            // Launches only when loadBook registered the launcher; otherwise the share is silently
            // dropped.
            final ActivityResultLauncher<Intent> shareLauncher = BookRateShareFragment.this.shareLauncher;
            if (shareLauncher != null) {
                final Intent chooserIntent = Intent.createChooser(
                    shareIntent,
                    "Share this book with somebody"
                );
                Intrinsics.checkNotNullExpressionValue(
                    chooserIntent,
                    "createChooser(shareInten\u2026this book with somebody\")"
                );
                shareLauncher.launch(chooserIntent);
            }
        }

        @Override
        public Object invoke(final Object value) {
            onDrawableLoaded((Drawable) value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Builds dialog instances; the private constructor is reached only through the marker
     * constructor used for FACTORY.
     */
    public static final class Factory {

        private Factory() {}

        public final BookRateShareFragment create(final Book book) {
            final Bundle args = new Bundle();
            final BookRateShareFragment fragment = new BookRateShareFragment();
            // The value stored as the id is the book's subtitle, and loadBook later passes it to
            // findBookById; a null book stores null, which onCreateView turns into "".
            args.putString("book_doc_id", book == null ? null : book.getSubtitle());
            fragment.setArguments(args);
            // The result key identifies this dialog to the notification base class.
            fragment.setResultKey("book_rate_share_fragment");
            return fragment;
        }

        public Factory(final DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
