/*
 * Shows the saved image once a collage is finished and offers sharing and navigation buttons.
 * getBundle stores the image path under the "frameLayout" key, onCreate reads it back, and
 * onViewCreated shows a preview decoded from that path along with the path text. onCreateView
 * hides the action bar, asks the host to show its subscription offer, binds views and starts an
 * interstitial load. A click is accepted only while no animation is running, and it first plays a
 * pulse animation. When the pulse completes, the click is dispatched on the view id to a share
 * action, back or home, and delete removes the file and navigates back.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.AnimUtils;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.AppUtilityMethods;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ImageUtility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class DoneFragment extends Fragment {
    private AppUtilityMethods appUtilityMethods;
    private AnimUtils animUtils;
    private String url;
    /**
     * It is replaced, and a new load started, every time this view is created.
     */
    InterstitialAd interstitial;

    /**
     * The key must match the one onCreate reads. The value is the saved image's file path, which
     * BaseCollageFragment1.onDoneClick passes in.
     */
    public static Bundle getBundle(String input) {
        Bundle bundle = new Bundle();
        bundle.putString("frameLayout", input);
        return bundle;
    }

    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.tvPath)
    TextView tvPath;
    @BindView(R.id.bottomlayout)
    HorizontalScrollView bottomlayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced without a check, so the fragment must be created with the
        // bundle from getBundle.
        url = getArguments().getString("frameLayout");
        appUtilityMethods = AppUtilityMethods.getInstance();
        animUtils = AnimUtils.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        // Only MainActivity and SubActivity hosts are asked to show the subscription offer; any
        // other BaseActivity host skips it.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showSubscriptionAdd();
        } else if (getActivity() instanceof SubActivity) {
            ((SubActivity) getActivity()).showSubscriptionAdd();
        }

        View view = inflater.inflate(R.layout.frag_done, container, false);
        // Binding must happen here, before onViewCreated uses imageView, tvPath and bottomlayout.
        ButterKnife.bind(this, view);
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest ad = new AdRequest.Builder().build();
        interstitial.loadAd(ad);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The preview comes from ImageUtility with 1000 and 1000 as its size arguments, decoded
        // from the same path shown in tvPath.
        Bitmap preview = ImageUtility.getInstance().checkExifAndManageRotation(url, 1000, 1000);
        imageView.setImageBitmap(preview);



        ((ImageView) view.findViewById(R.id.share)).setColorFilter(ContextCompat.getColor(getActivity(),R.color.white));
        ((ImageView) view.findViewById(R.id.shareInsta)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        ((ImageView) view.findViewById(R.id.sharewhatsapp)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        ((ImageView) view.findViewById(R.id.shareFacebook)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        ((ImageView) view.findViewById(R.id.shareTwitter)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        ((ImageView) view.findViewById(R.id.fabBack)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));
        ((ImageView) view.findViewById(R.id.fabHome)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.white));

        // Adds overscroll bounce to the horizontal share bar.
        OverScrollDecoratorHelper.setUpOverScroll(bottomlayout);
        tvPath.setText(url);
    }

    @OnClick({R.id.share, R.id.shareInsta, R.id.sharewhatsapp, R.id.shareFacebook, R.id.shareTwitter, R.id.fabBack, R.id.fabHome})
    protected void onClick(View view) {
        // Clicks arriving while a pulse is still running are dropped, so rapid taps do not queue
        // repeated actions.
        if (!animUtils.animationRunning)
            handleClick(view);
    }

    private void handleClick(View view) {
        // The action runs in the animation's completion callback, so it happens only after the
        // pulse ends. The clicked view is captured for the switch.
        animUtils.pulseAnimation(view, new ICallBack() {
            @Override
            public void onComplete(Object object) {
                switch (view.getId()) {
                    case R.id.share:
                        // Only the generic share can show the interstitial, under the same
                        // no-purchase and loaded checks as onDoneClick; the app-specific shares
                        // below never do.
                        appUtilityMethods.shareImage(getActivity(), url, null);
                        if (getActivity() instanceof SubActivity) {
                            if (!((SubActivity) getActivity()).getValidPurchase()) {
                                if (interstitial.isLoaded()) {
                                    interstitial.show();
                                }
                            }
                        } else if (getActivity() instanceof MainActivity) {
                            if (!((MainActivity) getActivity()).getValidPurchase()) {
                                if (interstitial.isLoaded()) {
                                    interstitial.show();
                                }
                            }
                        }
                        break;
                    case R.id.shareInsta:
                        // The app-specific shares also receive bottomlayout, unlike the generic
                        // share, which gets null.
                        appUtilityMethods.shareImageOnInstagram(getActivity(), url, bottomlayout);
                        break;
                    case R.id.sharewhatsapp:
                        appUtilityMethods.shareImageOnWhatsApp(getActivity(), url, bottomlayout);
                        break;
                    case R.id.shareFacebook:
                        appUtilityMethods.shareImageOnFacebook(getActivity(), url, bottomlayout);
                        break;
                    case R.id.shareTwitter:
                        appUtilityMethods.shareImageOnTwitter(getActivity(), url, bottomlayout);
                        break;
                    case R.id.fabBack:
                        // Finishes the whole host activity, running any shared-element return
                        // transition.
                        getActivity().supportFinishAfterTransition();
                        break;
                    case R.id.fabHome:
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                        // MainActivity in the task instead of stacking another one on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(intent);
                        break;

                }
            }
        });


    }

    public void delete() {
        // The file at the saved path is deleted first, then the host activity's back handling
        // leaves this screen.
        ImageUtility.getInstance().deleteFile(url);
        getActivity().onBackPressed();
    }
}
