/*
 * Exercises the book reader screen under Robolectric with native text layout, so pages, offsets
 * and touch positions come from real lines. Each test builds a Book with book() and calls
 * openReader. openReader signs up a family, adds a child, uploads the book, launches the app and
 * opens the reader from the dashboard shelf. openReader stores the family in the static licence
 * and child fields, and childDocument and childCollection read that child's Firestore data, so
 * those helpers work only after openReader. Touch helpers find words through the text layout
 * (pointOn) and dispatch MotionEvents to the text view or window. pass advances the main looper
 * clock, then waits on AppRun.settle for background saves.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.dialog.SharePromptDialog;
import app.firestore.BookSync;
import app.model.Book;
import app.model.SessionState;
import app.model.UserProfile;
import app.ui.ContentUtils;
import app.ui.widgets.BookmarkView;
import si.alvovel.kobi.kobi.activities.BillingActivityNew;
import si.alvovel.kobi.kobi.activities.BookReaderActivity;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.custom_views.PagedTextView;
import si.alvovel.kobi.kobi.utils.custom_views.ReadingAssistantOverlayView;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;
import types.BookType;

/**
 * The reader, opened from the shelf of a signed-up family's child: one test a job, then the
 * branches they rest on. Text is laid out with native graphics, so pages and touches fall on real
 * lines and words.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ReaderTest {

    /**
     * Forty paragraphs, each ending "moon i." with its own number, so a page can be identified by
     * the paragraph it shows; at w360dp-h720dp they fill more than ten pages.
     */
    private static final String HTML = paragraphs(40);
    /**
     * Set by each openReader and read by the static Firestore helpers; a test that never calls
     * openReader leaves the previous test's values here.
     */
    private static LicenseUserModel licence;
    private static UserProfile child;

    @Before
    public void freshInstall() {
        AppRun.resetServices();
    }

    @After
    public void defaultRemoteConfig() {
        // Clears the speech-recognition flag after every test so one test's setting never reaches
        // the next.
        FirebaseRemoteConfig.setForTests("enable_speech_recognition", null);
    }

    @Test
    public void theBookOpensInPagesAtItsBookmarkAndTheArrowsTurnThem() throws Exception {
        Book book = book(HTML);
        // Page progress is a character offset into the plain text that plain derives from the
        // HTML, the same offsets the bookmark uses.
        book.setPageProgress(plain(HTML).indexOf("moon 5."));
        BookReaderActivity reader = openReader(book);

        assertTrue(reader.binding.textSurface.getPageList().size() > 10);
        assertTrue(page(reader).contains("moon 5."));
        Spanned shown = (Spanned) reader.binding.textSurface.getText();
        // Foreground-colour spans on the shown text show the letter rules are already applied when
        // the book opens.
        assertTrue("the intro switches the highlight rules on", shown.getSpans(0, shown.length(), ForegroundColorSpan.class).length > 0);
        assertEquals("the flag marks the bookmark", 1, flags(reader));
        // The default word spacing widens each space on screen; the flag still stands at the word.
        PagedTextView text = reader.binding.textSurface;
        // The regex allows any run of spaces because word spacing widens the gap between "moon"
        // and its number on screen.
        Matcher moon = Pattern.compile("moon +5\\.").matcher(text.getText());
        assertTrue(moon.find());
        View flag = first(reader.binding.bookmarkContainer, BookmarkView.class::isInstance);
        Layout layout = text.getLayout();
        // Two thirds down the flag's height falls on the bookmarked line. Subtracting the text
        // view's top turns the flag's container position into a layout position.
        int line = layout.getLineForVertical(Math.round(flag.getY()) + flag.getLayoutParams().height * 2 / 3 - text.getTop());
        // The character under the flag's left edge must be the first letter of "moon 5." as laid
        // out on screen.
        assertEquals("flag at " + layout.getOffsetForHorizontal(line, flag.getX()) + " on line " + line + ", moon at " + moon.start() + " on line " + layout.getLineForOffset(moon.start()),
                moon.start(), layout.getOffsetForHorizontal(line, flag.getX()));

        reader.binding.imageRight.performClick();
        assertTrue(page(reader).contains("moon 6."));
        reader.binding.imageLeft.performClick();
        reader.binding.imageLeft.performClick();
        // From the page showing moon 5, one arrow forward shows moon 6 and two back show moon 4,
        // so each arrow turns one page.
        assertTrue(page(reader).contains("moon 4."));
    }

    @Test
    public void aBookIdNotOnTheShelfLeavesForTheDashboard() throws Exception {
        BookReaderActivity reader = openReader(book(HTML), "no-such-book");

        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Only the dashboard is started; no second screen follows it.
        assertEquals(null, shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void eachTypographySettingReachesTheReaderAndIsSavedOnExit() throws Exception {
        BookReaderActivity reader = openReader(book(HTML));
        PagedTextView text = reader.binding.textSurface;
        View sheet = openSheet(reader, reader.binding.radialButtonTypography, "typography_fragment");

        // A tap at the far end of the size slider gives 60 sp. Dividing the pixel size by
        // scaledDensity converts it back to sp.
        tap(sheet.findViewById(R.id.typography_volume_slider), 1f);
        assertEquals(60f, text.getTextSize() / text.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        tap(sheet.findViewById(R.id.typography_slider_three), 0.5f);
        // The slider's midpoint gives a line spacing multiplier of 1.4.
        assertEquals(1.4f, text.getLineSpacingMultiplier(), 0.01f);
        sheet.findViewById(R.id.typography_icon_mid_five).performClick();
        // The fifth spacing icon shows four spaces between words and is saved as word spacing 3.
        assertTrue(text.getText().toString().startsWith("The    little"));
        ((SeekBar) sheet.findViewById(R.id.typography_brightness_slider)).setProgress(120);
        ((SeekBar) sheet.findViewById(R.id.typography_slider_four)).setProgress(30);
        // Hue 120 and saturation progress 30 give the HSV colour 120, 0.3, 1, so saturation is
        // taken as a percentage.
        assertEquals(Color.HSVToColor(new float[] {120f, 0.3f, 1f}), ((ColorDrawable) reader.binding.textSurfaceBackground.getBackground()).getColor());
        sheet.findViewById(R.id.typography_toggle_switch).performClick();
        assertTrue(text.getText().toString().startsWith("THE    LITTLE"));
        Typeface before = text.getTypeface();
        RecyclerView fonts = sheet.findViewById(R.id.typography_item_list);
        // The fourth font in the list, at position 3, is stored by that position.
        fonts.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The typeface changes only after a wait, so two seconds pass before comparing.
        pass(Duration.ofSeconds(2));
        assertTrue(before != text.getTypeface());

        exitWithoutBookmark(reader);
        DocumentSnapshot saved = settingsDocument();
        // Firestore returns whole numbers as Long, so the expected values are written as longs.
        assertEquals(60L, saved.get("font size"));
        assertEquals(1.4, ((Number) saved.get("lineheight multiplier")).doubleValue(), 0.01);
        assertEquals(3L, saved.get("word_spacing"));
        assertEquals(120L, saved.get("bg_hue"));
        assertEquals(30L, saved.get("bg_saturation"));
        assertEquals(true, saved.get("uppercase"));
        assertEquals(3L, saved.get("selected font"));
    }

    @Test
    public void letterRulesAddedEditedColouredDeletedOrSwitchedOffRecolourTheTextAndAreSavedOnExit() throws Exception {
        BookReaderActivity reader = openReader(book(HTML));
        View sheet = openSheet(reader, reader.binding.radialButtonRules, "rules_fragment");
        assertTrue(((TextView) sheet.findViewById(R.id.rules_sheet_title_text)).getText().toString().startsWith(reader.getString(R.string.txtRulesTitle)));

        // The edit button opens the field for a new custom rule; a new rule is coloured yellow
        // until a preset is chosen.
        sheet.findViewById(R.id.rules_sheet_edit_button).performClick();
        ((EditText) sheet.findViewById(R.id.rules_sheet_custom_rule_text_field)).setText("fox");
        sheet.findViewById(R.id.rules_sheet_confirm_button).performClick();
        pass(Duration.ofSeconds(1));
        assertEquals((Integer) reader.getColor(R.color.yellow), colourOf(reader, "fox"));

        RecyclerView rules = sheet.findViewById(R.id.rules_sheet_recycler_view);
        View custom = rules.findViewHolderForAdapterPosition(0).itemView;
        custom.findViewById(R.id.rule_select_expand_area).performClick();
        // Preset 3 colours the rule blue and is saved as rule colour 3.
        custom.findViewById(R.id.rule_select_preset_3).performClick();
        pass(Duration.ofSeconds(1));
        assertEquals((Integer) reader.getColor(R.color.blue), colourOf(reader, "fox"));

        // The custom rule's badge reopens it for editing; replacing "fox" with "hill" moves its
        // colour from one word to the other.
        custom.findViewById(R.id.rule_select_details_custom_badge).performClick();
        ((EditText) sheet.findViewById(R.id.rules_sheet_custom_rule_text_field)).setText("hill");
        sheet.findViewById(R.id.rules_sheet_confirm_button).performClick();
        pass(Duration.ofSeconds(1));
        assertEquals(null, colourOf(reader, "fox"));
        assertEquals((Integer) reader.getColor(R.color.blue), colourOf(reader, "hill"));

        sheet.findViewById(R.id.rules_sheet_edit_button).performClick();
        ((EditText) sheet.findViewById(R.id.rules_sheet_custom_rule_text_field)).setText("moon");
        sheet.findViewById(R.id.rules_sheet_confirm_button).performClick();
        pass(Duration.ofSeconds(1));
        assertNotNull(colourOf(reader, "moon"));
        // The newest custom rule is first in the list, so position 0 now holds the "moon" rule
        // that the delete button removes.
        rules.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rule_select_details_custom_badge).performClick();
        sheet.findViewById(R.id.rules_sheet_delete_button).performClick();
        pass(Duration.ofMillis(500));
        assertEquals(null, colourOf(reader, "moon"));
        OnboardingTest.assertShows(reader, R.string.txtNotificationRuleDeleted);
        // Three seconds let the deletion notice pass before the next steps.
        pass(Duration.ofSeconds(3));

        // One past the first "fox" is its letter o, which the vowel rule colours alone.
        int o = reader.binding.textSurface.getText().toString().indexOf("fox") + 1;
        assertNotNull("the vowel rule colours the o", colourAt(reader, o, 1));
        // With one custom rule left at position 0, the built-in vowel rule is at position 1.
        View vowels = rules.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Vowels", ((TextView) vowels.findViewById(R.id.rule_select_title)).getText().toString());
        vowels.findViewById(R.id.rule_select_expand_area).performClick();
        // Preset 6 switches the vowel rule off, so the o loses its colour.
        vowels.findViewById(R.id.rule_select_preset_6).performClick();
        pass(Duration.ofSeconds(1));
        assertEquals(null, colourAt(reader, o, 1));

        exitWithoutBookmark(reader);
        List<?> saved = (List<?>) settingsDocument().get("classic rules");
        // Only the "hill" rule is left, and its letters are stored in capitals.
        assertEquals(1, saved.size());
        Map<?, ?> rule = (Map<?, ?>) saved.get(0);
        assertEquals(Arrays.asList("HILL"), rule.get("rule letter combinations"));
        assertEquals(3L, rule.get("rule color"));
        // Whether the vowel rule is on is kept in the child's own shared preferences, not in the
        // Firestore settings.
        assertEquals(false, reader.getSharedPreferences("rule_vowels_" + child.getDocumentId(), 0).getBoolean("is_enabled", true));
    }

    @Test
    public void theReadingAssistHighlightsTheWordOrLineUnderTheFingerAndFadesTwoSecondsAfterLifting() throws Exception {
        BookReaderActivity reader = openReader(book(HTML));
        ReadingAssistantOverlayView overlay = reader.binding.readingAssistant;
        // Opening the tools sheet and clicking its view leaves the reading assist overlay switched
        // on.
        openSheet(reader, reader.binding.radialButtonTools, "tools_fragment").performClick();
        pass(Duration.ofSeconds(1));
        assertTrue(overlay.isOverlayEnabled());

        touch(reader, MotionEvent.ACTION_DOWN, "little");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The touched word is left clear while the rest of its line is dimmed.
        assertTrue("the word is clear", clear(reader, "little", 0));
        assertFalse("the rest of its line is dimmed", clear(reader, "The", 0));
        touch(reader, MotionEvent.ACTION_UP, "little");
        pass(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        pass(Duration.ofMillis(1500));
        // The overlay is still shown 1.5 seconds after lifting and gone by 3 seconds, matching a
        // fade two seconds after the lift.
        assertEquals(View.GONE, overlay.getVisibility());

        View sheet = openSheet(reader, reader.binding.radialButtonTools, "tools_fragment");
        // The second mode button switches the assist from the word to the whole line under the
        // finger.
        sheet.findViewById(R.id.tools_second_button).performClick();
        sheet.performClick();
        pass(Duration.ofSeconds(1));
        touch(reader, MotionEvent.ACTION_DOWN, "little");
        assertTrue("the whole line is clear", clear(reader, "The", 0));
        assertFalse("the next line is dimmed", clear(reader, "The", 1));
        touch(reader, MotionEvent.ACTION_UP, "little");

        sheet = openSheet(reader, reader.binding.radialButtonTools, "tools_fragment");
        sheet.findViewById(R.id.tools_first_button).performClick();
        sheet.performClick();
        pass(Duration.ofSeconds(1));
        // The first mode button dims the page behind a dark layer at alpha 0.85.
        assertEquals("the square darkens the page", 0.85f, reader.binding.darkOverlay.getAlpha(), 0.01f);

        sheet = openSheet(reader, reader.binding.radialButtonTools, "tools_fragment");
        // The switch turns the assist off, after which a touch shows nothing.
        sheet.findViewById(R.id.tools_toggle_switch).performClick();
        sheet.performClick();
        pass(Duration.ofSeconds(3));
        assertFalse(overlay.isOverlayEnabled());
        touch(reader, MotionEvent.ACTION_DOWN, "little");
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void aDoubleTappedWordIsSpokenAndAQuietVolumeIsWarnedOf() throws Exception {
        // Making English available to the speech engine lets this book's voice be found; the next
        // test leaves it out to get the warning.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        BookReaderActivity reader = openReader(book(HTML));
        ttsEngineReady();
        AudioManager audio = (AudioManager) reader.getSystemService(Context.AUDIO_SERVICE);
        // At full volume speaking the word brings no low-volume warning; at volume 1 it does.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        closeHints(reader);

        doubleTap(reader, "fox");
        assertEquals("fox", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertFalse(AppRun.visibleTexts(reader).contains(reader.getString(R.string.txtLowVolumeTTS)));
        // Three seconds let the first word finish and its state settle before the second tap.
        pass(Duration.ofSeconds(3));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        doubleTap(reader, "moon");
        assertEquals("moon", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        OnboardingTest.assertShows(reader, R.string.txtLowVolumeTTS);
    }

    @Test
    public void aBookInALanguageWithoutAVoiceGetsTheUnsupportedLanguageWarning() throws Exception {
        BookReaderActivity reader = openReader(book(HTML));
        ttsEngineReady();
        closeHints(reader);

        doubleTap(reader, "fox");
        // No voice for the book's language means nothing is spoken at all.
        assertEquals(null, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        OnboardingTest.assertShows(reader, R.string.txtReaderTTSUnsupported);
    }

    @Test
    public void withTheReadAloudCheckOnlyTheWordUnderTheFingerReadAloudIsMarked() throws Exception {
        FirebaseRemoteConfig.setForTests("enable_speech_recognition", "true");
        BookReaderActivity reader = openReader(book(HTML));
        openSheet(reader, reader.binding.radialButtonTools, "tools_fragment").performClick();
        pass(Duration.ofSeconds(1));

        touch(reader, MotionEvent.ACTION_DOWN, "fox");
        // Speech of a different word leaves "fox" unmarked; "Fox!" matches regardless of case and
        // punctuation, and only that word is underlined.
        AudioConfig.sayForTests("cat");
        assertFalse(underlined(reader, "fox"));
        AudioConfig.sayForTests("Fox!");
        assertTrue(underlined(reader, "fox"));
        assertFalse(underlined(reader, "little"));
    }

    @Test
    public void aBookmarkPlacedOnExitIsSavedWithTheSessionAndTheDashboardShowsTheDailyStats() throws Exception {
        Book book = book(HTML);
        // The book's level is saved as the child's reading level when the session ends.
        book.setLevel(3);
        BookReaderActivity reader = openReader(book);

        reader.binding.exitButton.performClick();
        pass(Duration.ofSeconds(1));
        OnboardingTest.assertShows(reader, R.string.txtBookmarkPrompt);
        // After the bookmark prompt, a single tap on a word places the flag there.
        tap(reader, "moon");
        assertEquals(1, flags(reader));
        assertNotNull(((BookmarkView) first(reader.binding.bookmarkContainer, BookmarkView.class::isInstance)).getFrontImage().getDrawable());
        NotificationDialogBase end = (NotificationDialogBase) reader.getSupportFragmentManager().findFragmentByTag("reading_end_fragment");
        assertTrue(((TextView) end.getView().findViewById(R.id.reading_end_secondary_button)).length() > 0);
        // The primary button of the reading end dialog leaves for the dashboard with the daily
        // statistics shown.
        end.getView().findViewById(R.id.reading_end_primary_button).performClick();

        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("show_daily_stats", false));
        // "moon 0." starts at offset 51 of the first paragraph, after the eleven words before it;
        // those eleven words are the words_read saved below.
        int moon = plain(HTML).indexOf("moon 0.");
        // The bookmark is saved in the background, so the test polls the book's document for up to
        // 5 seconds.
        assertTrue("the bookmark is saved", AppRun.waitUntil(() -> Long.valueOf(moon).equals(childDocument("books/" + book.getSubtitle()).get("book bookmark position")), 5000));
        DocumentSnapshot saved = childDocument("");
        assertEquals(3L, saved.get("reading_level"));
        assertEquals("en", saved.get("reading_language"));
        List<DocumentSnapshot> sessions = childCollection("reading_sessions");
        assertEquals(1, sessions.size());
        assertEquals("the words up to the bookmark", 11L, sessions.get(0).get("words_read"));
    }

    @Test
    public void finishingABookSavesItShowsTheEndReviewAndShareOnceThenThePaywallForAFreeFamily() throws Exception {
        BookReaderActivity reader = openReader(book(paragraphs(3)));
        reader.binding.imageRight.performClick();
        // Three paragraphs fill few pages; two arrow taps reach the end, where the finished
        // overlay shows.
        reader.binding.imageRight.performClick();
        pass(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, reader.binding.finishedBookOverlay.getVisibility());

        reader.binding.finishBookButton.performClick();
        pass(Duration.ofMillis(100));
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag("reading_end_fragment"));
        assertEquals(1, count(reader, SharePromptDialog.class));
        // The paywall opens half a second after the end dialog, and only for a family without a
        // purchase.
        pass(Duration.ofMillis(500));
        Intent paywall = shadowOf(reader).getNextStartedActivity();
        assertEquals(BillingActivityNew.class.getName(), paywall.getComponent().getClassName());
        assertEquals("reader", paywall.getStringExtra("openedFromScreen"));
        // The finished book is recorded in the background under the child, titled as the book.
        assertTrue(AppRun.waitUntil(() -> childCollection("finished_books").size() == 1, 5000));
        assertEquals("The fox", childCollection("finished_books").get(0).get("book_title"));

        reader.binding.readAgainButton.performClick();
        reader.binding.finishBookButton.performClick();
        pass(Duration.ofSeconds(1));
        // Reading again and finishing a second time shows no second share prompt.
        assertEquals("the share prompt comes once", 1, count(reader, SharePromptDialog.class));
    }

    @Test
    public void anUnratedStoryIsRatedFirstAndTheRatingIsSavedBeforeTheEndAndThePaywall() throws Exception {
        Book story = book(paragraphs(1), BookType.GENERATED);
        BookReaderActivity reader = openReader(story);

        reader.binding.finishBookButton.performClick();
        pass(Duration.ofSeconds(1));
        // A generated story that has no rating shows the rating sheet first and holds back the end
        // dialog.
        assertEquals(null, reader.getSupportFragmentManager().findFragmentByTag("reading_end_fragment"));
        View sheet = reader.getSupportFragmentManager().findFragmentByTag("book_rate_share_fragment").getView();
        RecyclerView ratings = sheet.findViewById(R.id.rate_share_list);
        ratings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.background).performClick();
        pass(Duration.ofSeconds(1));

        // The first rating is saved on the book's document as "nice", after which the end dialog
        // and paywall follow.
        assertEquals("nice", childDocument("books/" + story.getSubtitle()).get("rating"));
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag("reading_end_fragment"));
        assertEquals("no share prompt for a story", 0, count(reader, SharePromptDialog.class));
        assertEquals(BillingActivityNew.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPremiumFamilyIsOfferedToShareTheRatedStoryAndGetsNoPaywall() throws Exception {
        BillingClient.addPurchaseForTests("kobi_subscription_yearly", BillingClient.ProductType.SUBS);
        Book story = book(paragraphs(1), BookType.GENERATED);
        BookReaderActivity reader = openReader(story);

        reader.binding.finishBookButton.performClick();
        pass(Duration.ofSeconds(1));
        View sheet = reader.getSupportFragmentManager().findFragmentByTag("book_rate_share_fragment").getView();
        RecyclerView ratings = sheet.findViewById(R.id.rate_share_list);
        // The second rating, given by a premium family, shows a bottom bar whose action opens the
        // system share chooser.
        ratings.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.background).performClick();
        pass(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rate_share_bottom_bar).getVisibility());
        sheet.findViewById(R.id.rate_share_action_button).performClick();
        AppRun.waitUntil(() -> shadowOf(reader).peekNextStartedActivity() != null, 5000);
        Intent share = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        ((DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("book_rate_share_fragment")).getDialog().cancel();
        pass(Duration.ofSeconds(2));
        assertNotNull(reader.getSupportFragmentManager().findFragmentByTag("reading_end_fragment"));
        // Cancelling the sheet brings the end dialog, and a premium family gets no paywall screen.
        assertEquals(null, shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void theDebugSheetOpensOnlyForATesterAndDrivesTheReader() throws Exception {
        BookReaderActivity reader = openReader(book(HTML));
        reader.binding.pageInfoButton.performClick();
        pass(Duration.ofSeconds(1));
        assertEquals(null, reader.getSupportFragmentManager().findFragmentByTag("debug_fragment"));

        // The debug sheet opens only once the shared preference "isSudo" is true.
        ContentUtils.putBooleanPref(reader, "sharedPrefs", "isSudo", true);
        reader.binding.pageInfoButton.performClick();
        pass(Duration.ofSeconds(1));
        View sheet = reader.getSupportFragmentManager().findFragmentByTag("debug_fragment").getView();
        sheet.findViewById(R.id.debug_sheet_next_page_button).performClick();
        // Its next-page button turns the reader to page index 1.
        assertEquals(1, reader.binding.textSurface.getPageIndex());
        sheet.findViewById(R.id.debug_sheet_toggle_speech_button).performClick();
        assertEquals(View.VISIBLE, reader.binding.txtDebug.getVisibility());
        sheet.findViewById(R.id.debug_sheet_close_button).performClick();
        // Its close button finishes the reader.
        assertTrue(reader.isFinishing());
    }

    @Test
    public void theTesterScreensSampleOpensTheDebugReaderOnItsPages() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity tester = LicenceHomeTest.tester(LicenceHomeTest.home());
        tester.findViewById(R.id.button_forward).performClick();
        BookReaderActivity reader = (BookReaderActivity) AppRun.next(tester);
        // Ten seconds let the sample book load and paginate before its pages are read.
        pass(Duration.ofSeconds(10));

        assertTrue(reader.getIntent().getBooleanExtra("debugFlag", false));
        assertFalse(reader.isFinishing());
        assertTrue(page(reader), page(reader).startsWith("The sample book"));
        assertTrue(reader.binding.textSurface.getPageList().size() > 1);
    }

    /** A family with a child who has the book on the shelf; the child opens it from the dashboard. */
    static BookReaderActivity openReader(Book book) throws Exception {
        return openReader(book, null);
    }

    static BookReaderActivity openReader(Book book, String bookId) throws Exception {
        licence = Family.signUp("ana@example.com", "secret1", "", 0);
        child = Family.addChild(licence, "Ana", 1);
        SessionState.instance.setLicenseUser(licence);
        // The licence user is set in the session only around the upload, then cleared before the
        // app is launched.
        BookSync.uploadNewBook(RuntimeEnvironment.getApplication(), null, child, book);
        SessionState.instance.setLicenseUser(null);

        Activity home = AppRun.next(AppRun.launch());
        home.findViewById(R.id.next_button).performClick();
        DashboardActivity dashboard = (DashboardActivity) AppRun.next(home);
        RecyclerView shelf = (RecyclerView) first(dashboard.getSupportFragmentManager().findFragmentByTag("home").requireView(), RecyclerView.class::isInstance);
        // Without a bookId the first clickable view of the first shelf item opens the book; with
        // one, the reader is started directly with that id as its extra.
        if (bookId == null) {
            first(shelf.getChildAt(0), View::hasOnClickListeners).performClick();
        } else {
            dashboard.startActivity(new Intent(dashboard, BookReaderActivity.class).putExtra("bookId", bookId));
        }
        BookReaderActivity reader = (BookReaderActivity) AppRun.next(dashboard);
        // Ten seconds let the reader lay out, paginate and run its opening steps.
        pass(Duration.ofSeconds(10));
        return reader;
    }

    static Book book(String html) {
        return book(html, BookType.IMPORT);
    }

    static Book book(String html, BookType type) {
        Book book = new Book("The fox", type, 0);
        book.setAuthor("Mia");
        book.setLanguage(new Locale("en"));
        book.setText(html);
        return book;
    }

    static String paragraphs(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) text.append("<p>The little fox ran over the green hill and saw the moon ").append(i).append(".</p>");
        return text.toString();
    }

    /**
     * Compact mode parses the HTML to plain text; its character offsets are the ones page progress
     * and bookmark positions use.
     */
    static String plain(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString();
    }

    static String page(BookReaderActivity reader) {
        // Runs of spaces collapse to one so contains checks work at any word spacing.
        return reader.binding.textSurface.getText().toString().replaceAll(" +", " ");
    }

    static View openSheet(BookReaderActivity reader, View radialButton, String tag) {
        // The main settings button opens the radial menu; after one second its button opens the
        // sheet, which gets two seconds to show. A missing tag makes getView fail on null.
        reader.binding.mainSettingsButton.performClick();
        pass(Duration.ofSeconds(1));
        radialButton.performClick();
        pass(Duration.ofSeconds(2));
        return reader.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** A tap on a slider at the given fraction of its length, as a finger would. */
    static void tap(SeekBar bar, float fraction) {
        // x lies on the slider's track between its paddings: fraction 0.5 on a 300-pixel bar with
        // 20 pixels of padding each side gives 20 + 0.5 × 260 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        pass(Duration.ofMillis(500));
    }

    /** Exits with the exit button, declining the bookmark, and waits for the saves. */
    static void exitWithoutBookmark(BookReaderActivity reader) {
        reader.binding.exitButton.performClick();
        pass(Duration.ofSeconds(1));
        // The icon on the top toast declines the bookmark, and settle waits for the settings to be
        // saved.
        reader.binding.rootView.findViewWithTag("KobiTopToast").findViewById(R.id.toast_icon_view).performClick();
        AppRun.settle();
    }

    static DocumentSnapshot settingsDocument() {
        return childDocument("global settings/settings");
    }

    /** A document under the child's own, by its path from there ("" for the child's document). */
    static DocumentSnapshot childDocument(String path) {
        DocumentReference document = FirebaseFirestore.getInstance().collection("license users").document(licence.getDocumentId())
                .collection("local users").document(child.getDocumentId());
        // Segments alternate collection and document names, so the path needs an even count:
        // "books/abc" is document abc of collection books, and "" is the child's own document.
        String[] names = path.isEmpty() ? new String[0] : path.split("/");
        for (int i = 0; i < names.length; i += 2) document = document.collection(names[i]).document(names[i + 1]);
        return document.get().getResult();
    }

    static List<DocumentSnapshot> childCollection(String name) {
        return FirebaseFirestore.getInstance().collection("license users").document(licence.getDocumentId())
                .collection("local users").document(child.getDocumentId()).collection(name).get().getResult().getDocuments();
    }

    /** A single tap on the word, confirmed once no second tap can follow. */
    static void tap(BookReaderActivity reader, String word) {
        PointF at = pointOn(reader, word, 0);
        long now = SystemClock.uptimeMillis();
        reader.binding.textSurface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        // Down and up 50 ms apart form a tap. The two seconds after it let the double-tap window
        // lapse so the tap counts as single.
        reader.binding.textSurface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        pass(Duration.ofSeconds(2));
    }

    /** Two quick taps of a finger on the word, given to the window; what they start is left to run (see pass). */
    static void doubleTap(BookReaderActivity reader, String word) {
        PagedTextView text = reader.binding.textSurface;
        PointF at = pointOn(reader, word, 0);
        int[] origin = new int[2];
        // Events go to the root view, so the word's view-local point is shifted by the text view's
        // place in the window.
        text.getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The four events fall 100 ms apart (down 0, up 100, down 200, up 300), within a
            // double-tap window, and no time is passed afterwards.
            text.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, actions[i], origin[0] + at.x, origin[1] + at.y, 0));
        }
    }

    /**
     * What a first visit puts over the page, closed by touches: the hints, on top first, each
     * showing its title and message until its close control is touched, then the radial menu.
     */
    static void closeHints(BookReaderActivity reader) {
        for (String tag : new String[]{"readOutLoudHint", "tapTapDialogTag"}) {
            View hint = reader.binding.rootView.findViewWithTag(tag);
            // Each hint must show its title and content before its close control is touched, and
            // be gone a second later.
            assertTrue(tag, AppRun.shown(hint.findViewById(R.id.title_text)) && AppRun.shown(hint.findViewById(R.id.dialog_content)));
            AppRun.touch(hint.findViewById(R.id.close_icon));
            pass(Duration.ofSeconds(1));
            assertEquals(tag, View.GONE, hint.getVisibility());
        }
        AppRun.touch(reader.binding.radialCloseButton);
        pass(Duration.ofSeconds(1));
    }

    /** A touch on the first occurrence of the word, offset as the assist expects a finger under the line. */
    static void touch(BookReaderActivity reader, int action, String word) {
        PagedTextView text = reader.binding.textSurface;
        PointF at = pointOn(reader, word, 0);
        long now = SystemClock.uptimeMillis();
        // The finger is placed 0.4 of a line height below the line's middle, as the assist expects
        // a finger under the line.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x, at.y + text.getLineHeight() * 0.4f, 0));
        pass(Duration.ofMillis(60));
    }

    /** The middle of the first occurrence of the word on the page, or of the place linesBelow lines under it. */
    static PointF pointOn(BookReaderActivity reader, String word, int linesBelow) {
        PagedTextView text = reader.binding.textSurface;
        Layout layout = text.getLayout();
        int start = text.getText().toString().indexOf(word);
        int line = layout.getLineForOffset(start) + linesBelow;
        // x is the midpoint between the word's first and last character positions, y the middle of
        // the line, both shifted by the view's padding into view coordinates. The word must be on
        // the shown page.
        return new PointF(text.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(start + word.length())) / 2,
                text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
    }

    /** Whether the assist overlay leaves the middle of the word clear, linesBelow lines under its first occurrence. */
    static boolean clear(BookReaderActivity reader, String word, int linesBelow) {
        PointF at = pointOn(reader, word, linesBelow);
        View overlay = reader.binding.readingAssistant;
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        // Only the overlay is drawn into the bitmap; a pixel with alpha below 16 at the point
        // counts as clear, while dimmed areas are painted more opaque.
        return Color.alpha(bitmap.getPixel((int) at.x, (int) at.y)) < 16;
    }

    /** The colour of the highlight that covers exactly the first occurrence of the word on the page, or null. */
    static Integer colourOf(BookReaderActivity reader, String word) {
        // The search is lower-cased so it also finds the word when the text is shown in capitals.
        return colourAt(reader, reader.binding.textSurface.getText().toString().toLowerCase(Locale.ROOT).indexOf(word), word.length());
    }

    static Integer colourAt(BookReaderActivity reader, int start, int length) {
        Spanned page = (Spanned) reader.binding.textSurface.getText();
        for (ForegroundColorSpan span : page.getSpans(start, start + length, ForegroundColorSpan.class)) {
            // Only a span covering exactly the range counts, so colour spans on single letters
            // inside the word are ignored.
            if (page.getSpanStart(span) == start && page.getSpanEnd(span) == start + length) return span.getForegroundColor();
        }
        return null;
    }

    static boolean underlined(BookReaderActivity reader, String word) {
        Spanned page = (Spanned) reader.binding.textSurface.getText();
        int start = page.toString().indexOf(word);
        for (UnderlineSpan span : page.getSpans(start, start + word.length(), UnderlineSpan.class)) {
            if (page.getSpanStart(span) == start && page.getSpanEnd(span) == start + word.length()) return true;
        }
        return false;
    }

    static int flags(BookReaderActivity reader) {
        int flags = 0;
        for (int i = 0; i < reader.binding.bookmarkContainer.getChildCount(); i++) {
            // The bookmark container can hold other views; only BookmarkView children count as
            // flags.
            if (reader.binding.bookmarkContainer.getChildAt(i) instanceof BookmarkView) flags++;
        }
        return flags;
    }

    static int count(BookReaderActivity reader, Class<?> dialog) {
        int count = 0;
        for (Fragment fragment : reader.getSupportFragmentManager().getFragments()) {
            // Counts among the fragment manager's fragments those of the given class, such as
            // share prompts still open.
            if (dialog.isInstance(fragment)) count++;
        }
        return count;
    }

    /** The device's speech engine has started and reports to the app's TextToSpeech. */
    static void ttsEngineReady() {
        // Calling the listener the app gave its TextToSpeech with SUCCESS plays the engine's
        // start, without which nothing is spoken.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AppRun.settle();
    }

    /** The first view, depth first, that matches. */
    static View first(View root, Predicate<View> match) {
        // Checks a view before its children, depth first, and returns null when nothing matches.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Lets the given time pass on the main looper's clock (animations, delays) and waits for the
     * background saves. Robolectric may run a view animation to its end within one step, moving
     * the clock further, so the tests check states rather than instants.
     */
    static void pass(Duration time) {
        // Idling the main looper for the given time runs the delayed work due within it before the
        // background saves are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        AppRun.settle();
    }
}
