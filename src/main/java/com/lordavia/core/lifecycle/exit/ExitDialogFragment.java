/*
 * Bottom-sheet exit confirmation dialog. While the app is unrated, its first button opens the rate
 * dialog and the other finishes the host activity. Once the app is rated, the buttons become exit
 * and cancel, the rate prompt is hidden, and a native ad is created into the ad container when an
 * ad unit id was given. onDestroy releases that ad.
 */
package com.lordavia.core.lifecycle.exit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.core.R;
import com.lordavia.core.channel.ChannelInfo;
import com.lordavia.core.util.AppUtils;

public class ExitDialogFragment extends DialogFragment {

    protected ViewGroup adContainer;
    private BaseNativeAd nativeAd;

    /**
     *
     * @param adUnitId bottom dialog native ad's adUnitId, nullable
     */
    public static DialogFragment newInstance(String adUnitId) {
        // The id travels in the arguments bundle, so it is restored with the fragment and read
        // back in onViewCreated; a null or empty id means no ad.
        DialogFragment fragment = new ExitDialogFragment();
        Bundle args = new Bundle();
        args.putString("adUnitId", adUnitId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.ActionSheetDialogStyle;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before content is added to the window, which is
        // why it is done here, right after the dialog is created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_bottom_exit, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases only the ad this dialog created, which exists only in the rated branch.
        if(null != nativeAd) nativeAd.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Applied in onStart, once the window exists, to pin the dialog to the bottom at
                // full width, with a height that fits its content.
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
        Button sureButton = view.findViewById(R.id.btn_sure);
        Button cancelButton = view.findViewById(R.id.btn_cancel);
        adContainer = view.findViewById(R.id.ad_container);

        /*如果没评分 最前的会变成评分提示*/
        if (!AppUtils.isAppRated(getActivity())) {
            // Unrated branch: the buttons keep the texts from the layout and the rate prompt stays
            // visible. Rating dismisses only this dialog, while cancel dismisses it and also
            // finishes the activity.
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showRateDialog(getActivity());
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					getActivity().finish();
				}
			});
        } else {
            sureButton.setText(R.string.sure_exit_app);
            cancelButton.setText(android.R.string.cancel);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getActivity().finish();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dismiss();
				}
			});
            view.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);
            String adUnitId = getArguments().getString("adUnitId");
            // With no ad unit id, no ad is created and nativeAd stays null, which onDestroy checks
            // for.
            if(!TextUtils.isEmpty(adUnitId)) {
                String adType = AdManager.getInstance().getDefaultAdType();
                // The channel checks override the default type in order, and the first match wins;
                // a Facebook channel gives "facebook" even if a later check would also match.
                if(ChannelInfo.getInstance().isFacebookChannel()) {
                    adType = "facebook";
                } else if(ChannelInfo.getInstance().isXiaomiChannel()) {
                    adType = "xiaomi";
                } else if(ChannelInfo.getInstance().isQqChannel()) {
                    adType = "qq";
                }
                try {
                    nativeAd = AdManager.getInstance().createNativeAd(adType, getActivity(),
                            adUnitId);
                    // The source is set before the container. If creation fails, or
                    // setNativeAdContainer throws because the container is null, the exception is
                    // printed and the dialog still shows, without an ad.
                    nativeAd.setSource("exit_menu");
                    nativeAd.setNativeAdContainer(adContainer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
