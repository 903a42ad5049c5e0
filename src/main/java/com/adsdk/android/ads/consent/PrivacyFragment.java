/*
 * Shows the privacy notice with the app's name filled into its text, and forwards the accept and
 * more-info taps to the host activity through PrivacyListener. The host is obtained by casting the
 * activity in onActivityCreated, which also logs the privacy-shown event.
 */
package com.adsdk.android.ads.consent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.adsdk.android.ads.constants.AdEvents;
import com.adsdk.core.AdLogger;
import com.adsdk.core.AppUtils;
import com.dalrevex.game.R;

/**
 * PackageName: com.adsdk.android.ads.consent
 * Description: About privacy
 */
public class PrivacyFragment extends Fragment {

    public static final String TAG = PrivacyFragment.class.getSimpleName();
    private PrivacyListener mPrivacyListener;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.oxsdk_consent_privacy_fragment, container, false);
        // Falls back to the default name resource when AppUtils yields null or an empty string,
        // since TextUtils.isEmpty treats both as empty.
        String defaultAppName = getString(R.string.oxsdk_consent_privacy_app_name_default);
        String curAppName = AppUtils.getAppName(view.getContext());
        if (!TextUtils.isEmpty(curAppName)) {
            defaultAppName = curAppName;
        }
        AppCompatTextView privacyContent = view.findViewById(R.id.oxsdk_consent_privacy_content);
        // The content resource is a format string that takes the app name as its one argument.
        privacyContent.setText(String.format(getString(R.string.oxsdk_consent_privacy_content), defaultAppName));
        view.findViewById(R.id.oxsdk_consent_privacy_accept).setOnClickListener(v -> {
            mPrivacyListener.onAcceptClick();
        });
        view.findViewById(R.id.oxsdk_consent_privacy_more).setOnClickListener(v -> {
            mPrivacyListener.onMoreClick();
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement PrivacyListener, and
        // the click handlers need this field to be set.
        mPrivacyListener = (PrivacyListener) getActivity();
        AdLogger.logEvent(AdEvents.EVENT_SHOW_SDK_CONSENT_PRIVACY, null);
    }


    public interface PrivacyListener {
        void onAcceptClick();

        void onMoreClick();
    }
}
