/*
 * Shows the ad consent options screen: a checkbox preloaded from the consent manager's stored
 * value, a note whose links can be tapped, and a list of demand-partner link strings. Every user
 * action goes to the host activity through ConsentListener, which onActivityCreated obtains by
 * casting the activity, so the host must implement that interface. The fragment logs the
 * option-shown event but stores no consent itself; saving is up to the listener, which receives
 * the checkbox state.
 */
package com.adsdk.android.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.adsdk.android.ads.constants.AdEvents;
import com.adsdk.core.AdLogger;
import com.dalrevex.game.R;

/**
 * PackageName: com.adsdk.android.ads.consent
 */
public class ConsentFragment extends Fragment {

    public static final String TAG = ConsentFragment.class.getSimpleName();
    private AppCompatCheckBox mCheckBox;
    /**
     * Set only in onActivityCreated, and every click handler below dereferences it, so the
     * handlers rely on that callback having run.
     */
    private ConsentListener mConsentListener;

    public static ConsentFragment newInstance() {
        return new ConsentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.oxsdk_consent_fragment,
                container, false);
        SharedPreferences sp = OxAdSdkConsentManager.getInstance(root.getContext()).getSharedPreferences();
        // A missing key reads as accepted, so a first-time user sees the box checked.
        int customConsentValue = sp.getInt("pref_custom_consent_string", OxAdSdkConsentManager.CONSENT_ACCEPT);
        // The box is checked for accept or unknown and unchecked for any other stored value, so a
        // stored rejection shows an unchecked box.
        boolean currentEnabledStatus = customConsentValue == OxAdSdkConsentManager.CONSENT_ACCEPT
                || customConsentValue == OxAdSdkConsentManager.CONSENT_UNKNOWN;
        mCheckBox = root.findViewById(R.id.oxsdk_consent_cb);
        mCheckBox.setChecked(currentEnabledStatus);

        AppCompatTextView note = root.findViewById(R.id.oxsdk_consent_note);
        // Without a movement method, link spans in the note would display but not respond to taps.
        note.setMovementMethod(LinkMovementMethod.getInstance());

        ListView links = root.findViewById(R.id.oxsdk_consent_demand_links);
        final LocalLinksAdapter arrayAdapter = new LocalLinksAdapter(root.getContext(), R.layout.oxsdk_consent_links_item, getResources().getStringArray(R.array.oxsdk_consent_demand_links));
        links.setAdapter(arrayAdapter);
        // The tapped row's string is passed on as the URL, so each entry of the string array must
        // itself be a link.
        links.setOnItemClickListener((parent, view, position, id) -> {
            String url = arrayAdapter.getItem(position);
            mConsentListener.onLinkClick(url);
        });
        // Back and save both report the checkbox as it is at click time, not the value loaded when
        // the view was created.
        root.findViewById(R.id.oxsdk_consent_back).setOnClickListener((v) -> {
            mConsentListener.onBackClick(mCheckBox.isChecked());
        });
        root.findViewById(R.id.oxsdk_consent_save).setOnClickListener((v) -> {
            mConsentListener.onSaveClick(mCheckBox.isChecked());
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mConsentListener = (ConsentListener) getActivity();
        AdLogger.logEvent(AdEvents.EVENT_SHOW_SDK_CONSENT_OPTION, null);
    }

    static class LocalLinksAdapter extends ArrayAdapter<String> {

        LocalLinksAdapter(@NonNull Context context, int resource, @NonNull String[] objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // The cast requires the item layout's root view to be an AppCompatTextView.
            AppCompatTextView link = (AppCompatTextView) view;
            SpannableString underlinedText = new SpannableString(getItem(position));
            // Text is underlined
            underlinedText.setSpan(new UnderlineSpan(), 0, underlinedText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            link.setText(underlinedText);
            return view;
        }
    }

    public interface ConsentListener {
        void onBackClick(boolean consent);

        void onSaveClick(boolean consent);

        void onLinkClick(String url);
    }
}
