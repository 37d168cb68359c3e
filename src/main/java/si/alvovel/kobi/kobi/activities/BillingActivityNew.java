/*
 * Shows the purchase screen: it reaches the billing library through the shared PurchaseManager,
 * lists the products it fetches, and closes once a purchase is acknowledged or a redeemed code is
 * confirmed. onCreate registers this activity as PurchaseManager's listener and builds the views.
 * onResume then starts the billing client, loads products, or shows the cached ones, and any
 * fetched list reaches populateProductList on the UI thread. onPurchaseResult stores the chosen
 * product and opens the prompt, whose confirm action launches the billing flow for it. The
 * flowInProgress and purchasedSomething fields decide what onResume does when the screen comes
 * back to the front.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.model.MailerLiteUser;
import app.model.SessionState;

import app.firestore.AnalyticsTracker;
import app.firestore.AuthManager;
import app.firestore.FirestoreRepository;
import app.firestore.PurchaseStatus;

import app.ui.binding.LottieLayoutBinding;

import app.ui.widgets.BillingPromptController;

import app.ui.CollectionDownloader;
import app.ui.AppUtils;
import app.ui.ContentUtils;
import app.ui.TransitionUtils;

import app.dialog.RedeemCodeDialog;

import app.books.TopToast;

import app.ui.adapters.PurchaseAdapter;
import app.ui.adapters.PurchaseCallback;

import app.billing.PurchaseManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public final class BillingActivityNew extends MyActivityWrapper implements PurchaseCallback, RedeemCodeDialog.RedeemCodeDelegate, PurchaseManager.PurchaseListener {

    /**
     * Holds no members and is created once as a static instance.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Set in onCreate before any view is touched. Every other method reaches it through
     * getBinding.
     */
    public LottieLayoutBinding binding;
    private BillingPromptController promptController;
    private CollectionDownloader loadingOverlay;

    /**
     * Stored by onPurchaseResult and read by the prompt's confirm action. While it is null,
     * confirming launches nothing.
     */
    private ProductDetails selectedProduct;
    /**
     * True from onPurchaseResult until the prompt's dismiss action clears it. While it is set,
     * onResume returns without loading or showing products.
     */
    private boolean flowInProgress;
    /**
     * When true, the next onResume closes the screen before anything else.
     */
    private boolean purchasedSomething;
    /**
     * Read from intent extras in setupViews. fromDeepLink makes closeBilling reload product ids
     * from remote config, and fromSplash hides the close icon and blocks back.
     */
    private boolean fromDeepLink;
    private boolean fromSplash;
    private boolean fromBillingLockup;

    /**
     * Index of the next promo message to show. The footer starts on txtFullAccess, so with three
     * messages the rotations show indices 1, 2, 0, 1 and so on.
     */
    private int promoIndex = 1;
    private ArrayList promoMessages = new ArrayList();
    /**
     * Empty when the extra is absent. Only the value "reader" changes behaviour, adding an
     * analytics event on close.
     */
    private String openedFromScreen = "";

    /**
     * Throws Kotlin's uninitialized-property exception when read before setBinding, so it never
     * hands back null. The trailing return is not reached.
     */
    public final LottieLayoutBinding getBinding() {
        LottieLayoutBinding lottieLayoutBinding = binding;
        if (lottieLayoutBinding != null) {
            return lottieLayoutBinding;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        return null;
    }

    public final void setBinding(LottieLayoutBinding lottieLayoutBinding) {
        Intrinsics.checkNotNullParameter(lottieLayoutBinding, "<set-?>");
        binding = lottieLayoutBinding;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LottieLayoutBinding inflate = LottieLayoutBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(layoutInflater)");
        setBinding(inflate);
        super.setupActivityWindow();
        setContentView(getBinding().getRoot());
        AppUtils.Companion.hideSystemBars(getWindow());
        String stringExtra = getIntent().getStringExtra("openedFromScreen");
        // A missing extra becomes "" so the later string comparison never meets null.
        openedFromScreen = stringExtra == null ? "" : stringExtra;
        AnalyticsTracker.tracker.logStringEvent(this, "user_flow", "billing_screen_view", "billing_screen_view");
        final BillingActivityNew billingActivityNew = this;
        getBinding().icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onCloseClicked(billingActivityNew, view);
            }
        });
        getBinding().caption.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onRedeemClicked(billingActivityNew, view);
            }
        });
        // The card starts 100 pixels below its place and slides up over 500 ms.
        getBinding().card.setTranslationY(100.0f);
        getBinding().card.animate().translationY(0.0f).setDuration(500L);
        // Registered before setupViews and onResume, so the callbacks triggered by initialize or
        // loadProducts in onResume reach this activity.
        PurchaseManager.INSTANCE.setListener(this);
        // Creates loadingOverlay and promptController, which onResume and onPurchaseResult use.
        // onCreate runs before onResume, so they are in place by then.
        setupViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("mybilling", "Billing OnResume. Flow in progress: " + this.flowInProgress + " ; Purchased something: " + this.purchasedSomething);
        // A completed purchase closes the screen at once and skips all product loading.
        if (this.purchasedSomething) {
            closeBilling();
            return;
        }
        // Returning from an open prompt or billing sheet must not rebuild the product list, so
        // nothing happens until the dismiss action clears the flag.
        if (this.flowInProgress) {
            return;
        }

        PurchaseManager purchaseManager = PurchaseManager.INSTANCE;

        // There are three outcomes: a ready client with no products fetches them, a ready client
        // with products shows the cached list, and a client that is not ready shows the overlay
        // and initializes. The last two end in onProductsFetched or onError.
        if (purchaseManager.isReady()) {
            if (purchaseManager.getProducts().isEmpty()) {
                Log.d("mybilling", "No available product yet, refreshing from server");
                Log.d("mybilling", "Fetching products from google play");

                purchaseManager.loadProducts();

            } else {
                Log.d("mybilling", "Billing provider is already initialized");
                showProducts(purchaseManager.getProducts());
            }
        } else {
            Log.d("mybilling", "Billing api not initialized yet, waiting...");
            CollectionDownloader collectionDownloader = loadingOverlay;
            if (collectionDownloader != null) {
                // Shown right away. onProductsFetched or onError hides it again.
                collectionDownloader.showImmediately();
            }

            purchaseManager.initialize(this, this);
        }
    }

    @Override
    public void onError(PurchaseManager.BillingError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        Log.d("mybilling", "On Billing Error: " + error.name());
        CollectionDownloader collectionDownloader = loadingOverlay;
        if (collectionDownloader != null) {
            collectionDownloader.hideDelayed(0L);
        }
        if (error != PurchaseManager.BillingError.BILLING_CLIENT_INIT_FAILED) {
            return;
        }
        android.widget.Toast.makeText(this, "Can't connect to Google server", android.widget.Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchaseResult(ProductDetails product) {
        // The product is stored and the flow is marked active before the prompt opens, so the
        // prompt's actions see both.
        Intrinsics.checkNotNullParameter(product, "product");
        this.selectedProduct = product;
        this.flowInProgress = true;

        BillingPromptController billingPromptController = this.promptController;
        if (billingPromptController != null) {
            billingPromptController.show("");
        }
    }

    @Override
    public void onPurchasesRestored(List purchases) {
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        Log.d("mybilling", "Fetch purchases complete with count: " + purchases.size());
        // The user status is refreshed whatever the count, including zero. The count is only
        // logged.
        PurchaseStatus.instance.updateUserStatus(this);
    }

    /**
     * Shared exit used by the back key, the close icon, an empty product list, an acknowledged
     * purchase, a redeemed code and onResume after a purchase.
     */
    private final void closeBilling() {
        Log.d("mybilling", "Close billing");
        CollectionDownloader collectionDownloader = this.loadingOverlay;
        if (collectionDownloader != null) {
            collectionDownloader.hideDelayed(0L);
        }
        if (this.fromDeepLink) {
            PurchaseManager.INSTANCE.loadProductIdsFromRemoteConfig();
        }
        Log.d("mybilling", "Is task root: " + isTaskRoot());

        // A task root has nothing below it to return to. Instead of finishing, the splash screen
        // is started in a new task, and CLEAR_TASK removes this one.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, SplashNewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        // Only the finishing path logs the billing_screen event with value 0 and plays a cross
        // fade.
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "billing_screen", 0);
        finish();
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
    }

    @Override
    public void onBackPressed() {
        // Opened from the splash, the back key does nothing, matching the hidden close icon.
        if (this.fromSplash) {
            return;
        }
        closeBilling();
    }

    private static final void onCloseClicked(BillingActivityNew this$0, View view) {
        // Opened from the reader, it logs the reading_run extra, which defaults to 1, before
        // closing.
        if (Intrinsics.areEqual(this$0.openedFromScreen, "reader")) {
            int intExtra = this$0.getIntent().getIntExtra("reading_run", 1);
            AnalyticsTracker.tracker.logIntEvent(this$0, "reader_billing_dismissed", "reading_run", intExtra);
        }
        this$0.closeBilling();
    }

    private static final void onRedeemClicked(BillingActivityNew this$0, View view) {
        this$0.showRedeemDialog();
    }

    private final void setupViews() {
        ConstraintLayout constraintLayout;
        // The product list shows no overscroll effect.
        this.getBinding().list.setOverScrollMode(View.OVER_SCROLL_NEVER);

        constraintLayout = this.getBinding().panel;
        // The overlay covers the panel layout. Every later user null-checks it.
        this.loadingOverlay = new CollectionDownloader(this, constraintLayout, null);
        ArrayList promoTexts = AppUtils.Companion.getPromoTexts(this);
        this.promoMessages = promoTexts;
        // Rotation is scheduled only when promo texts exist, which keeps the modulo in
        // rotatePromoText from dividing by zero. The footer starts on txtFullAccess in both cases.
        if (promoTexts.size() > 0) {
            this.getBinding().footer.setText(this.getString(R.string.txtFullAccess));
            this.scheduleBannerRotation();
        } else {
            this.getBinding().footer.setText(this.getString(R.string.txtFullAccess));
        }
        Intent intent = this.getIntent();
        // Missing extras count as false.
        this.fromDeepLink = intent.getBooleanExtra("fromDeepLink", false);
        this.fromBillingLockup = intent.getBooleanExtra("fromBillingLockup", false);
        this.fromSplash = intent.getBooleanExtra("fromSplash", false);

        if (this.fromSplash) {
            // Besides being hidden, the close icon can be neither clicked nor focused.
            this.getBinding().icon.setVisibility(View.INVISIBLE);
            this.getBinding().icon.setClickable(false);
            this.getBinding().icon.setFocusable(false);
        }

        final ConstraintLayout rootLayout = this.getBinding().panel;
        Intrinsics.checkNotNullExpressionValue(rootLayout, "binding.rootView");

        // Confirm action handed to the prompt. It launches the billing flow for the product stored
        // by onPurchaseResult, and nothing happens when none is stored.
        class PurchaseClickAction extends Lambda implements Function0 {
            PurchaseClickAction() {
                super(0);
            }

            public final void run() {
                ProductDetails product = BillingActivityNew.this.selectedProduct;
                if (product != null) {
                    BillingActivityNew activity = BillingActivityNew.this;
                    Log.d("mybilling", "Selected product: " + product.getProductId() + " - " + product.getName());
                    PurchaseManager.INSTANCE.launchBillingFlow(activity, product);
                }
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }

        PurchaseClickAction purchaseClickAction = new PurchaseClickAction();
        // Dismiss action handed to the prompt. Clearing flowInProgress lets the next onResume load
        // products again.
        class DismissFlowAction extends Lambda implements Function0 {
            DismissFlowAction() {
                super(0);
            }

            public final void run() {
                BillingActivityNew.this.flowInProgress = false;
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }

        DismissFlowAction dismissFlowAction = new DismissFlowAction();
        // The prompt is attached to the panel layout and calls the two actions above.
        this.promptController = new BillingPromptController(this, rootLayout, purchaseClickAction, dismissFlowAction);
    }

    /**
     * Reached only through showProducts, so it runs on the UI thread. The adapter gets this
     * activity as its PurchaseCallback, and the overlay hides after 250 ms.
     */
    private static void populateProductList(BillingActivityNew this$0, List productList) {
        Intrinsics.checkNotNullParameter(productList, "$productsList");
        // Runs for every product list delivered, so each call replaces both the layout manager and
        // the adapter.
        this$0.getBinding().list.setLayoutManager(new LinearLayoutManager(this$0, LinearLayoutManager.VERTICAL, false));
        this$0.getBinding().list.setAdapter(new PurchaseAdapter(productList, this$0));
        CollectionDownloader collectionDownloader = this$0.loadingOverlay;
        if (collectionDownloader != null) {
            collectionDownloader.hideDelayed(250L);
        }
    }

    /**
     * Starts one cycle of the promo loop. After 4000 ms the footer fades out over 200 ms, changes
     * text, fades in over 200 ms and schedules the next cycle, so each cycle lasts about 4.4 s.
     */
    private final void scheduleBannerRotation() {
        new Handler(getMainLooper()).postDelayed(() -> fadeOutPromo(this), 4000L);
    }

    private static void fadeOutPromo(BillingActivityNew this$0) {
        this$0.getBinding().footer.animate().alpha(0.0f).setDuration(200L).withEndAction(() -> rotatePromoText(this$0));
    }

    private static void rotatePromoText(BillingActivityNew this$0) {
        // The modulo keeps the index in range as it grows. With three messages and promoIndex 4,
        // index 1 is shown.
        this$0.getBinding().footer.setText((CharSequence) this$0.promoMessages.get(this$0.promoIndex % this$0.promoMessages.size()));
        this$0.promoIndex++;
        this$0.getBinding().footer.animate().alpha(1.0f).setDuration(200L).withEndAction(() -> continueRotation(this$0));
    }

    private static void continueRotation(BillingActivityNew this$0) {
        this$0.scheduleBannerRotation();
    }

    @Override
    public void onPurchaseAcknowledged(Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        Log.d("mybilling", "Purchase acknowledged for token: " + purchase.getPurchaseToken());
        PurchaseStatus.instance.updateUserStatus(this);
        ContentUtils.putStringPref(this, "sharedPrefs", "trial_timestamp", "");
        AnalyticsTracker.tracker.subscribeUser(this, new MailerLiteUser(this));
        closeBilling();
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        Log.d("mybilling", "Purchase consumed for token: " + purchase.getPurchaseToken());
    }

    private final void showRedeemDialog() {
        Log.d("mybilling", "Redeem code button pressed");

        // Shown in the support fragment manager under the tag NOTIFICATION_REDEEM_CODE_TAG.
        NotificationDialogBase redeemDialog = new RedeemCodeDialog();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        redeemDialog.show(supportFragmentManager, "NOTIFICATION_REDEEM_CODE_TAG");
    }

    @Override
    public void onCodeRedeemed(String codeUsed) {
        Intrinsics.checkNotNullParameter(codeUsed, "codeUsed");
        Log.d("mybilling", "Entered code is valid. Finishing");
        Log.d("mybilling", "Entered code is valid. Finishing");
        LicenseUserModel user = SessionState.instance.getLicenseUser();
        String documentId;
        // Becomes "" when there is no license user or it has no document id. It is only sent on
        // the signed-in path.
        if (user == null || (documentId = user.getDocumentId()) == null) {
            documentId = "";
        }

        // Success callback for updatePromoCode. The code is stored on the license user if there is
        // one, and the status is refreshed before choosing the next screen.
        class RedeemCodeAction extends Lambda implements Function0 {
            RedeemCodeAction() {
                super(0);
            }

            public final void onRedeemConfirmed() {
                LicenseUserModel user = SessionState.instance.getLicenseUser();
                if (user != null) {
                    user.setPromoCode(codeUsed);
                }
                PurchaseStatus.instance.updateUserStatus(BillingActivityNew.this);

                AnalyticsTracker.Tracker tr = AnalyticsTracker.tracker;
                tr.subscribeUser(BillingActivityNew.this, new MailerLiteUser(BillingActivityNew.this));
                tr.setUserProperty2(BillingActivityNew.this, "code_redeemed", "code_redeemed");

                // There are three routes. Signed in with the onboarding billing lock on opens the
                // dashboard without finishing this activity. Signed in otherwise closes billing.
                // Not signed in stores the code in temp_promo_code and opens account creation.
                if (AuthManager.getInstance().isSignedIn()) {
                    if (RemoteConfigService.INSTANCE.isOnboardingBillingLockEnabled()) {
                        Intent intent = new Intent(BillingActivityNew.this, LicenseUserDashboardActivity.class);
                        BillingActivityNew.this.startActivity(intent);
                        TransitionUtils.overrideTransition(BillingActivityNew.this, TransitionUtils.Transition.CROSS_FADE);
                    } else {
                        BillingActivityNew.this.closeBilling();
                    }
                } else {
                    ContentUtils.putStringPref(BillingActivityNew.this, "sharedPrefs", "temp_promo_code", codeUsed);
                    Intent intent2 = new Intent(BillingActivityNew.this, AuthCreateAccountActivity.class);
                    BillingActivityNew.this.startActivity(intent2);
                    TransitionUtils.overrideTransition(BillingActivityNew.this, TransitionUtils.Transition.CROSS_FADE);
                }
            }

            @Override
            public Object invoke() {
                onRedeemConfirmed();
                return Unit.INSTANCE;
            }
        }

        // Failure callback for updatePromoCode. The screen stays open and shows a warning toast.
        class NetworkErrorAction extends Lambda implements Function0 {
            NetworkErrorAction() {
                super(0);
            }

            public final void run() {
                BillingActivityNew.this.showNetworkError();
            }

            @Override
            public Object invoke() {
                run();
                return Unit.INSTANCE;
            }
        }

        // With nobody signed in there is no document to write the code to yet; the success path
        // keeps it for the account that is about to be created.
        if (AuthManager.getInstance().isSignedIn()) {
            FirestoreRepository.Companion.updatePromoCode(codeUsed, documentId, new RedeemCodeAction(), new NetworkErrorAction());
        } else {
            new RedeemCodeAction().invoke();
        }
    }

    /**
     * Shows a warning TopToast over the panel layout, tied to the badge image view, that dismisses
     * itself after the long duration.
     */
    private final void showNetworkError() {
        String txtNetworkError = this.getString(R.string.txtNetworkError);
        Intrinsics.checkNotNullExpressionValue(txtNetworkError, "getString(R.string.txtNetworkError)");
        ConstraintLayout rootView = this.getBinding().panel;
        ImageView stars = this.getBinding().badge;
        Intrinsics.checkNotNullExpressionValue(stars, "binding.stars");
        TopToast purchaseToast = new TopToast(this, null, rootView, txtNetworkError, stars, "Billing error");
        purchaseToast.setType(TopToast.Type2.WARNING_AUTO_DISMISS);
        purchaseToast.setDuration(TopToast.Duration.LONG);
        purchaseToast.show();
    }

    @Override
    public void onProductsFetched(List productList) {
        Intrinsics.checkNotNullParameter(productList, "productList");
        CollectionDownloader collectionDownloader = this.loadingOverlay;
        if (collectionDownloader != null) {
            collectionDownloader.hideDelayed(0L);
        }
        if (productList.isEmpty()) {
            Log.w("mybilling", "The list of available products is empty!");
            closeBilling();
        } else {
            Log.d("mybilling", "Product fetch success. Refreshing adapter. Product count: " + productList.size());
            showProducts(productList);
        }
    }

    private final void showProducts(List productList) {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise, so callers on any thread can use it.
        runOnUiThread(() -> populateProductList(this, productList));
    }

    /**
     * Holds nothing. The public constructor takes Kotlin's default-constructor marker and
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
