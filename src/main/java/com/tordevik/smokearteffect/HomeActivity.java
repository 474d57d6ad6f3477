/*
 * Home screen: a start-side drawer of menu rows, a version label and a two-column grid of styles
 * filled by HomeAdapter. The adapter calls back onCreateRequested or onStyleRequested, which open
 * MainActivity, the latter with the chosen style name as an extra. A window-insets listener on the
 * drawer layout pads the content and lifts the drawer parts above the system bars. onResume
 * refreshes every premium-dependent view, and back presses close an open drawer before finishing.
 */
package com.tordevik.smokearteffect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import background.BackgroundDrawable;

import app.common.PremiumFacade;

import com.tordevik.smokearteffect.view.HomeDrawerLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.editor.options.HomeAdapter;

public class HomeActivity extends AppCompatActivity implements HomeAdapter.HomeListener {
    private DrawerLayout drawerLayout;
    private TextView versionView;

    /**
     * Opens the editor with no style extra, unlike onStyleRequested.
     */
    @Override
    public void onCreateRequested() {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onStyleRequested(String styleName) {
        Intent intent = new Intent(this, MainActivity.class);
        // The style name travels under the "editor_background_asset" key, which the editor is
        // expected to read.
        intent.putExtra("editor_background_asset", styleName);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate so the window draws behind the system
        // bars; the insets listener below then supplies the padding.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupWindowColors();
        drawerLayout = findViewById(R.id.home_drawer_layout);
        drawerLayout.setDrawerElevation(0f);
        View contentRoot = findViewById(R.id.home_content_root);
        HomeDrawerLayout drawerPanel = findViewById(R.id.home_navigation_drawer);
        View drawerBackground = findViewById(R.id.home_drawer_background);
        View drawerContent = findViewById(R.id.home_drawer_content);
        drawerLayout.setBackground(new BackgroundDrawable());
        contentRoot.setBackground(new BackgroundDrawable());
        // setupVersionText must run before setupDrawerInsets because applyInsets adjusts
        // versionView; if insets arrived while versionView was still null, setBottomMargin would
        // throw.
        setupVersionText();
        setupDrawerInsets(contentRoot, drawerPanel, drawerBackground, drawerContent);
        findViewById(R.id.home_menu_button).setOnClickListener(this::onMenuClicked);
        findViewById(R.id.home_premium_button).setOnClickListener(this::onPremiumClicked);
        setupDrawerItems();
        RecyclerView grid = findViewById(R.id.home_style_grid);
        // Two columns, with SpacingDecoration putting 16 dp between columns and between rows.
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        grid.addItemDecoration(new SpacingDecoration(dpToPx(16)));
        grid.setAdapter(new HomeAdapter(this));
        // Registered with this activity as owner, so the callback is removed automatically when
        // the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so premium changes made on other screens
        // show when the user returns here.
        updatePremiumState();
    }

    private void setupWindowColors() {
        // The status bar is transparent over the background, and the navigation bar takes the home
        // background colour; dark-bar appearance keeps the system icons light.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(getColor(R.color.home_background));
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setupVersionText() {
        String versionName = "1.2.7".replace("-debug", "");
        versionView = findViewById(R.id.home_drawer_version);
        // The label is 68 dp tall and pinned to the bottom; setBottomMargin later casts its
        // params, so they must stay FrameLayout params.
        FrameLayout.LayoutParams versionParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                dpToPx(68),
                Gravity.BOTTOM
        );
        versionView.setLayoutParams(versionParams);
        versionView.setText(getString(R.string.home_drawer_version, versionName));
        versionView.setVisibility(View.VISIBLE);
        // Raised above its siblings so the drawer content cannot cover it.
        versionView.bringToFront();
    }

    /**
     * Rounds dp times density, e.g. 16 dp at density 2.625 gives 42 px and 68 dp gives 178.5,
     * rounded to 179 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private void setupDrawerInsets(View contentRoot, HomeDrawerLayout drawerPanel, View drawerBackground,
                                   View drawerContent) {
        ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, (drawerAnchor, insets) -> applyInsets(
                contentRoot,
                drawerPanel,
                drawerBackground,
                drawerContent,
                drawerAnchor,
                insets
        ));
        ViewCompat.requestApplyInsets(drawerLayout);
    }

    private WindowInsetsCompat applyInsets(View contentRoot, HomeDrawerLayout drawerPanel, View drawerBackground,
                             View drawerContent, View drawerAnchor, WindowInsetsCompat insets) {
        // System bars and display cutout are combined, so a notch taller than the status bar still
        // pushes content down.
        Insets systemBars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
        );
        // Only the content's top and bottom are padded; its sides are set to zero padding.
        contentRoot.setPadding(0, systemBars.top, 0, systemBars.bottom);
        drawerPanel.setVisibleBottomInset(systemBars.bottom);
        setBottomMargin(drawerBackground, systemBars.bottom);
        setBottomMargin(drawerContent, systemBars.bottom);
        // The drawer background, drawer content and version label all get the same bottom margin,
        // so they sit just above the navigation bar.
        setBottomMargin(versionView, systemBars.bottom);
        // Only the top padding is replaced; the drawer content's left, right and bottom padding
        // are kept.
        drawerContent.setPadding(
                drawerContent.getPaddingLeft(),
                systemBars.top,
                drawerContent.getPaddingRight(),
                drawerContent.getPaddingBottom()
        );
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    private void setupDrawerItems() {
        bindDrawerItem(R.id.home_drawer_recent, this::openRecent);
        bindDrawerItem(R.id.home_drawer_rate, this::openRate);
        bindDrawerItem(R.id.home_drawer_share, this::shareApp);
        bindDrawerItem(R.id.home_drawer_support, this::openSupport);
        bindDrawerItem(R.id.home_drawer_privacy, this::openPrivacy);
        bindDrawerItem(R.id.home_drawer_terms, this::openTerms);
        bindDrawerItem(R.id.home_drawer_personalized_ads, this::openPersonalizedAds);
        bindDrawerItem(R.id.home_drawer_premium_card, this::openPremiumDrawer);
    }

    private void bindDrawerItem(int viewId, Runnable action) {
        // Each drawer row shares one wrapper, so every row closes the drawer before its action
        // runs.
        findViewById(viewId).setOnClickListener(view -> runAndCloseDrawer(action, view));
    }

    private void runAndCloseDrawer(Runnable action, View view) {
        // The close is only started here; the action runs at once, while the drawer is still
        // animating shut.
        drawerLayout.closeDrawer(Gravity.START);
        action.run();
    }

    private void openPremiumDrawer() {
        PremiumFacade.showPromo(this, "home_drawer");
    }

    private void openRecent() {
        startActivity(new Intent(this, RecentActivity.class));
    }

    private void openRate() {
        PremiumFacade.showRatingDialog(getSupportFragmentManager());
    }

    private void shareApp() {
        PremiumFacade.showInterstitial(this);
    }

    private void openSupport() {
        PremiumFacade.showRateDialog(this);
    }

    private void openPrivacy() {
        PremiumFacade.showUpgradeScreen(this);
    }

    private void openTerms() {
        PremiumFacade.showAbout(this);
    }

    private void openPersonalizedAds() {
        PremiumFacade.showNativeAd(this);
    }

    private void onMenuClicked(View view) {
        drawerLayout.openDrawer(Gravity.START);
    }

    private void onPremiumClicked(View view) {
        PremiumFacade.showPromo(this, "home");
    }

    private void setBottomMargin(View view, int bottomInset) {
        // Assumes the view's parent is a FrameLayout; any other parent would make this cast fail.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // setLayoutParams requests a new layout pass, so it is skipped when the margin is
        // unchanged, which is the usual case on repeated inset dispatches.
        if (params.bottomMargin != bottomInset) {
            params.bottomMargin = bottomInset;
            view.setLayoutParams(params);
        }
    }

    private void updatePremiumState() {
        boolean premium = PremiumFacade.isPremium();
        // Premium users lose the header button and the drawer's premium card, and the support row
        // switches to its VIP label.
        findViewById(R.id.home_premium_button).setVisibility(premium ? View.GONE : View.VISIBLE);
        findViewById(R.id.home_drawer_premium_card).setVisibility(premium ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.home_drawer_support)).setText(
                premium ? R.string.ph_vip_customer_support : R.string.ph_customer_support
        );
        // The personalised-ads row is shown only when isPurchased is true, which is a separate
        // check from isPremium.
        findViewById(R.id.home_drawer_personalized_ads).setVisibility(
                !PremiumFacade.isPurchased() ? View.GONE : View.VISIBLE
        );
    }

    /**
     * Grid spacing for exactly two columns, e.g. spacing 42 px: left-column items get left 0 and
     * right 21, right-column items get left 21 and right 0, so the gap between columns is 42;
     * items from position 2 on get a 42 px top gap, and the first row gets none.
     */
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Views without an adapter position, such as items being removed, keep their offsets
            // unchanged.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            boolean leftColumn = position % 2 == 0;
            outRect.left = leftColumn ? 0 : spacing / 2;
            outRect.right = leftColumn ? spacing / 2 : 0;
            outRect.top = position >= 2 ? spacing : 0;
        }
    }
}
