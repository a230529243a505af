/*
 * Base pager screen that reads its section id and subsection index from its arguments. It builds a
 * 56 dp title bar over a content frame and registers itself with InsetsManager for window bottom
 * insets once the view exists. Nothing here assigns pager or sets mCategoryTemplate, so a subclass
 * must set both before calling initPagerBehaviour. That method adds a tab strip unless the
 * template is NONE and tracks the selected page. Here onScreenStateChanged does nothing.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.fragment.app.*;
import androidx.viewpager.widget.*;
import com.google.android.material.tabs.*;
import com.obvizo.v2.*;
import com.obvizo.v2.core.common.utils.ui.*;
import com.obvizo.v2.data.*;
import com.obvizo.v2.data.SettingsConstants.*;

public abstract class SimpleNavbarPagerFragment extends Fragment implements InsetsManager.Listener {
    protected String mSectionId;
    protected int mSubsectionIndex, mUnderNavbarHeight;
    protected CategoryTemplate mCategoryTemplate = CategoryTemplate.NONE;
    protected ViewPager pager;
    protected FrameLayout mBackground, contentView;

    /**
     * Produces the arguments that recoverBundle reads back, so both methods must use the same two
     * keys.
     */
    public Bundle createBundle(String sectionId, int subsectionIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("sectionId", sectionId);
        bundle.putInt("subsectionIndex", subsectionIndex);
        return bundle;
    }

    public void recoverBundle(Bundle bundle) {
        mSectionId = bundle.getString("sectionId");
        mSubsectionIndex = bundle.getInt("subsectionIndex");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments were set, so a bundle from createBundle must
        // be attached before the fragment is created.
        recoverBundle(requireArguments());
    }

    protected boolean isNavbarCollapsed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int navbarHeight = UiUtilsKt.getPx(56);
        mUnderNavbarHeight = isNavbarCollapsed() ? navbarHeight : 0;
        var context = inflater.getContext();
        mBackground = new FrameLayout(context);
        contentView = new FrameLayout(context);
        // When the bar is collapsed, mUnderNavbarHeight equals the bar height and the top padding
        // is 0, so content runs under the bar; otherwise the padding is the full bar height.
        contentView.setPadding(0, navbarHeight - mUnderNavbarHeight, 0, 0);
        var navbar = new TextView(context);
        navbar.setText(Settings.INSTANCE.getGbsettingsSectionsTitle(mSectionId));
        navbar.setGravity(Gravity.CENTER);
        mBackground.addView(contentView);
        // Added after contentView so the bar draws on top of it, at full width and navbarHeight
        // pixels high.
        mBackground.addView(navbar, ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight);
        return mBackground;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Passing true makes the root view's window insets update the section's insetValue; the
        // callback only runs while the view is attached.
        InsetsManager.INSTANCE.addListener(mSectionId, this, view, true);
    }

    protected void initPagerBehaviour() {
        if (mCategoryTemplate != CategoryTemplate.NONE) {
            var params = new ViewPager.LayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP;
            pager.addView(new TabLayout(requireContext()), params);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // After a swipe, mSubsectionIndex follows the selected page rather than the value
                // from the arguments.
                mSubsectionIndex = position;
            }
        });
    }

    @Override
    public void onScreenStateChanged(InsetsManager.OnScreenState state) {
    }
}
