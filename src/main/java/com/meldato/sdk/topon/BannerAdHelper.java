/*
 * Places a TopOn banner in a full-screen RelativeLayout overlay added over the activity's content,
 * pinned to the top, middle or bottom with margins. Construction builds the overlay and starts a
 * load. loadBannerAd records the requested position and margins, then either lays out an already
 * loaded banner or starts a load. m_state moves from none to loading to loaded to showing through
 * the listener callbacks, and back to none on failure or close. pos and _marginRect are shared
 * with showAd, so a load that completes later uses the latest request's values.
 */
package com.meldato.sdk.topon;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.meldato.sdk.topon.utils.TToast;
import com.meldato.sdk.topon.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdHelper
{
    private static final String TAG = "BannerAdHelper";
    /**
     * Default placement id, always replaced by the constructor argument.
     */
    private String mCodeId = "948245974";
    private Activity mActivity;
    private RelativeLayout mLayout;
    private TopOnAdDelegate delegate = null;
    private ATBannerView mBannerView = null;
    private LoadState m_state = LoadState.none;
    /**
     * Set by a close or hide request so a banner that finishes loading afterwards is not shown;
     * any other position request clears it.
     */
    private boolean _cancelShow = false;
    /**
     * Position of the latest request; it stays null until loadBannerAd runs, so a load that
     * finishes earlier is not placed.
     */
    private String pos;
    /**
     * Pixel margins used by showAd, taken from the request's JSON or from the position's defaults.
     */
    private Rect _marginRect;

    /**
     * Screen height over a 720-pixel reference, e.g. a 1440 px tall screen gives 2.0.
     */
    private double mScaleY;
    /**
     * 加载状态
     */
    enum LoadState {
        none,
        loading,
        loaded,
        showing
    }

    /**
     * Adds a view to the activity, which Android only allows on the UI thread, and starts loading
     * at once.
     */
    BannerAdHelper(Activity activity, String codeId, TopOnAdDelegate agent) {
        mActivity = activity;
        mCodeId = codeId;
        delegate = agent;

        initUI();
    }

    /**
     * Only empties and hides the overlay; m_state and mBannerView are kept, so a later request in
     * state loaded or showing re-adds the same banner without reloading.
     */
    void destroy() {
        if (mLayout != null) {
            mLayout.removeAllViews();
            mLayout.setVisibility(View.INVISIBLE);
        }
    }

    void initUI() {
        mLayout = new RelativeLayout(mActivity);
        // The overlay fills the screen so the alignment rules in showAd can pin the banner to the
        // screen's top or bottom.
        RelativeLayout.LayoutParams relLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mActivity.addContentView(mLayout, relLayoutParam);

        DisplayMetrics dMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        mScaleY = dMetrics.heightPixels / 720.0;

        // pos is still null here, so this first load ends with the banner loaded but not placed
        // until a request arrives.
        load();
    }

    /**
     * "close" or "hide" hides the banner, "top" and "mid" or "middle" choose those slots, and any
     * other position means bottom. marginStr is a JSON object with integer left, top, right and
     * bottom.
     */
    public void loadBannerAd(String _pos, String url, String marginStr) {
        if (_pos == null)
            return;
        // Trimmed so a value such as " top " still matches.
        _pos = _pos.trim();
        if (_pos.equals("close") || _pos.equals("hide")) {
            destroy();
            // Set after hiding so a load still in flight does not show the banner again.
            _cancelShow = true;
            return;
        }
        if (url.equals("dyj_fold")) {
            _pos = "bottom";
        }
        _cancelShow = false;
        pos = _pos;

        mActivity.getResources().getDisplayMetrics();
        // Inset that centers a 300 dp banner: on a 411.4 dp wide screen, (int) 111.4 = 111, halved
        // to 55 dp, then converted to pixels.
        int width = (int) (UIUtils.getScreenWidthDp(mActivity) - 300.0F) / 2;
        int widthPx = UIUtils.dp2px(mActivity, width);

        Rect tmpRect = null;
        // A missing key or malformed text throws JSONException, leaving tmpRect null so the
        // position defaults below apply; one missing key discards all four values.
        try {
            JSONObject jsonObject = new JSONObject(marginStr);
            tmpRect = new Rect(jsonObject.getInt("left"), jsonObject.getInt("top"), jsonObject.getInt("right"), jsonObject.getInt("bottom"));

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Top and bottom default to the centering inset with 5 px vertical margins. Middle uses
        // 100 px left and 200 px right, and a top margin of 180 scaled by height, e.g. 1.5 × 180 =
        // 270 px on a 1080 px screen.
        if (_pos.equals("top")) {
            if (tmpRect == null) {
                tmpRect = new Rect(widthPx, 5, widthPx, 5);
            }
        } else if (_pos.equals("mid") || _pos.equals("middle")) {
            if (tmpRect == null) {
                tmpRect = new Rect(100, (int) (mScaleY * 180), 200, 5);
            }
        } else {
            if (tmpRect == null) {
                tmpRect = new Rect(widthPx, 5, widthPx, 5);
            }
        }
        _marginRect = tmpRect;

        // In these states mBannerView already holds a banner, so it is only laid out again;
        // otherwise onBannerLoaded shows it once the load finishes.
        if (m_state == LoadState.loaded || m_state == LoadState.showing) {
            showAd(_pos);
        } else {
            load();
            TToast.show(mActivity, "请先加载广告..");
        }
    }

    private void load() {
        // Guards against starting a second load while one is in flight.
        if (m_state == LoadState.loading) {
            return;
        }
        if (m_state == LoadState.loaded) {
            showAd(pos);
            return;
        }

        // The state is set before anything else so a second call arriving during the load returns
        // early.
        m_state = LoadState.loading;
        mBannerView = new ATBannerView(mActivity);
        mBannerView.setPlacementId(mCodeId);
        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                m_state = LoadState.loaded;
                if (!_cancelShow) {
                    showAd(pos);
                }
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e(TAG, "onBannerFailed:" + adError.getFullErrorInfo());
                // Back to none so the next request starts a fresh load.
                m_state = LoadState.none;
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                m_state = LoadState.showing;
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                // The view is dropped along with its state, so the next request creates a new
                // banner view in load().
                if (mBannerView != null && mBannerView.getParent() != null) {
                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                    mBannerView = null;
                }
                m_state = LoadState.none;
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.e(TAG, "onBannerAutoRefreshFail:" + adError.getFullErrorInfo());
            }
        });



        // The load is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerView.loadAd();
            }
        });
    }

    /**
     * Middle aligns to the top like "top" and differs only by its larger default top margin.
     */
    private void showAd(String _pos) {
        // Returns while no position has been requested, e.g. when the constructor's load finishes
        // first.
        if (_pos == null)
            return;

        Rect margin = _marginRect;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (_pos.equals("top")) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (_pos.equals("mid") || _pos.equals("middle")) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        // Clearing first detaches mBannerView if it is already in the overlay, since adding a view
        // that still has a parent throws IllegalStateException.
        mLayout.removeAllViews();
        mLayout.addView(mBannerView, layoutParams);
        mLayout.setVisibility(View.VISIBLE);
    }
}
