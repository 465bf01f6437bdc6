/*
 * Builds the home screen: it hides the action bar, offers capture, collage and edit buttons plus a
 * privacy link, and shows a banner ad and a subscription panel. Their visibility follows
 * MainActivity.getValidPurchase(). Plan prices come from default SharedPreferences with built-in
 * fallbacks. Tapping a plan hides the panel for a valid purchaser and otherwise calls setPrompt
 * with that plan's index. Main buttons pulse before acting, and clicks are ignored while the
 * AnimUtils flag animationRunning is set.
 */
package com.SoltaNia.BeautyCameraPhotoEditor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.SoltaNia.BeautyCameraPhotoEditor.R;
import com.SoltaNia.BeautyCameraPhotoEditor.baseclass.BaseActivity;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.AnimUtils;
import com.SoltaNia.BeautyCameraPhotoEditor.utility.ICallBack;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;

public class HomeFrag extends Fragment {
  @BindView(R.id.btnCapture) View btnCapture;
  @BindView(R.id.btnCollage) View btnCollage;
  @BindView(R.id.btnEdit) View btnEdit;
  @BindView(R.id.tvPrivacyPolicy) View tvPrivacyPolicy;
  private boolean exit;
  private Handler handler;
  private AnimUtils animUtils;
  /**
   * Assigned in onCreateView; every visibility helper below needs it set first.
   */
  AdView adView;
  NativeExpressAdView mAdView;
  VideoController mVideoController;
  ImageView cancel;
  TextView onemonths,yearmonths,onetime;
  LinearLayout paymentLayout,paymentLayout1,makepaymnet;
  /**
   * Root view kept from the latest onCreateView.
   */
  View view;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    animUtils = AnimUtils.getInstance();
    handler = new Handler();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    ((BaseActivity) getActivity()).getSupportActionBar().hide();
    ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
    ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    ((MainActivity) getActivity()).showMenuDone(false);
    ((MainActivity) getActivity()).showAdView(false);
    view = inflater.inflate(R.layout.frag_home, container, false);
    ButterKnife.bind(HomeFrag.this, view);

    adView = (AdView)view.findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
            .build();
    // The request is sent before showSubscriptionAdd runs, which then sets only visibility, so
    // purchasers load the ad too but do not see it.
    adView.loadAd(adRequest);
    showSubscriptionAdd();



    // Stored price strings replace the fallbacks once present. Key "monthly" feeds only the
    // upgrade line, while the monthly button shows "monthly3".
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    String onetime1 = prefs.getString("onetime", "$ 23.40");
    String monthly = prefs.getString("monthly", "$ 2.03");
    String monthly3 = prefs.getString("monthly3", "$ 4.37");
    String yearly = prefs.getString("yearly", "$ 12.48");


    TextView update1month = (TextView) view.findViewById(R.id.update1month);
    // With the fallback value this reads "Upgrade now for only $ 2.03/month".
    update1month.setText("Upgrade now for only " + monthly+"/month");





    cancel = (ImageView) view.findViewById(R.id.cancel);


    // Hides only paymentLayout; paymentLayout1 and the banner stay. The next onResume shows the
    // panel again for non-purchasers.
    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        paymentLayout.setVisibility(View.GONE);

      }
    });

    makepaymnet = (LinearLayout) view.findViewById(R.id.makepaymnet);

    makepaymnet.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike the plan buttons, this does nothing for a valid purchaser; otherwise it asks for
        // prompt 0.
        if (!((MainActivity)getActivity()).getValidPurchase()) {
          ((MainActivity) getActivity()).setPrompt(0);
        }
      }
    });


    onemonths = (TextView) view.findViewById(R.id.onemonths);
    onemonths.setText(monthly3);
    // Plan indices: this one is 1, yearly is 2 and one-time is 3.
    onemonths.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


          if (((MainActivity)getActivity()).getValidPurchase()) {
              hidePaymentLayout();
          }else
              ((MainActivity)getActivity()).setPrompt(1);

      }
    });


    yearmonths = (TextView) view.findViewById(R.id.yearmonths);
    yearmonths.setText(yearly);
    yearmonths.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (((MainActivity)getActivity()).getValidPurchase()) {
          hidePaymentLayout();
        }else
        ((MainActivity)getActivity()).setPrompt(2);
      }
    });



    onetime = (TextView) view.findViewById(R.id.onetime);
    onetime.setText(onetime1);
    onetime.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (((MainActivity)getActivity()).getValidPurchase()) {
          hidePaymentLayout();
        }else
        ((MainActivity)getActivity()).setPrompt(3);
      }
    });

    // Assigned after the listeners are set, which works because the listeners read these fields
    // only when clicked.
    paymentLayout=(LinearLayout)view.findViewById(R.id.paymentLayout);
    paymentLayout1=(LinearLayout)view.findViewById(R.id.paymentLayout1);


    return view;
  }


  public void showSubscriptionAdd() {
    // Purchasers never see the banner; others see it only while checkInternet() is true.
    if (((MainActivity)getActivity()).getValidPurchase()) showAdView(false);
    else showAdView();
  }

  public void showAdView(boolean status) {
    if (status) adView.setVisibility(View.VISIBLE);
    else adView.setVisibility(View.GONE);
  }

  public void showAdView() {
    if (((BaseActivity) getActivity()).checkInternet()) adView.setVisibility(View.VISIBLE);
    else adView.setVisibility(View.GONE);
  }

  public void showNative() {
    // Same internet rule as showAdView(), applied to the native ad view.
    if (((BaseActivity) getActivity()).checkInternet()) mAdView.setVisibility(View.VISIBLE);
    else mAdView.setVisibility(View.GONE);
  }

  @Override public void onResume() {
    super.onResume();
    // Runs on every resume, so a purchase finished while paused hides the panel and banner on
    // return. For non-purchasers it shows the banner without the internet check.
    hidePaymentLayout();
    // Posting defers the zoom-in until btnCapture is attached and laid out.
    btnCapture.post(new Runnable() {
      @Override public void run() {
        animUtils.zoomInAnimation(btnCapture);
        animUtils.zoomInAnimation(btnCollage);
        animUtils.zoomInAnimation(btnEdit);
        animUtils.zoomInAnimation(tvPrivacyPolicy);
      }
    });
    // Cleared at once, not when the zoom-in ends, so clicks are accepted while it plays.
    animUtils.animationRunning = false;
  }

  @OnClick({ R.id.tvPrivacyPolicy, R.id.btnCapture, R.id.btnCollage, R.id.btnEdit })
  void onClick(final View view) {
    if (!animUtils.animationRunning) handleClick(view);
  }

  private void handleClick(final View view) {
    // The action runs only in onComplete, after the pulse ends. checkPermission gets "CAMERA",
    // "COLLAGE" or "EDIT" to tell it which flow to open.
    animUtils.pulseAnimation(view, new ICallBack() {
      @Override public void onComplete(Object object) {
        switch (view.getId()) {
          case R.id.btnCapture:
            ((MainActivity) getActivity()).checkPermission("CAMERA");
            break;
          case R.id.btnCollage:
            ((MainActivity) getActivity()).checkPermission("COLLAGE");
            break;
          case R.id.btnEdit:
            ((MainActivity) getActivity()).checkPermission("EDIT");
            break;
          case R.id.tvPrivacyPolicy:
            Uri webpage = Uri.parse("https://app-policy.example/privacy-policy/");
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            // Starts the view intent only if some app can handle it, which avoids
            // ActivityNotFoundException.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
              startActivity(intent);
            }
            break;
        }
      }
    });
  }

  void onBackPressed(){
    // Back first closes a visible paymentLayout; only when it is hidden does the activity finish.
    if(paymentLayout.getVisibility()==LinearLayout.VISIBLE)

      paymentLayout.setVisibility(LinearLayout.GONE);

    else  getActivity().supportFinishAfterTransition();
  }

  /**
   * Despite the name, for non-purchasers this shows both panels and the banner; for purchasers it
   * hides all three.
   */
  public void hidePaymentLayout() {
    if (((MainActivity)getActivity()).getValidPurchase()) {
      paymentLayout1.setVisibility(LinearLayout.GONE);
      paymentLayout.setVisibility(LinearLayout.GONE);
      adView.setVisibility(LinearLayout.GONE);
    }else {
      paymentLayout1.setVisibility(LinearLayout.VISIBLE);
      paymentLayout.setVisibility(LinearLayout.VISIBLE);
      adView.setVisibility(LinearLayout.VISIBLE);
    }
  }
}
