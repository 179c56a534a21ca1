package com.velnovel.android.da.client.common.databuffer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnovel.android.da.R;
import com.velnovel.android.da.client.common.interfaces.LabelSizeProvider;
import com.velnovel.android.da.common.utilities.Log;

/**
 * Shows the user's own referral code and shares it, with the install address, through the
 * system share sheet.
 */
public final class ShareReferralFragment extends BaseFragment {

    private LabelSizeProvider host;
    private TextView codeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_buffer_share_referral, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeText = (TextView) rootView.findViewById(R.id.referral_code);
        TextView bodyText = (TextView) rootView.findViewById(R.id.text_body);
        View inviteButton = rootView.findViewById(R.id.button_invite);

        bodyText.setText(R.string.DataBuffer_ShareReferral_Body);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null && !host.getReferralCode().isEmpty()) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.DataBuffer_ShareReferral_Message, host.getReferralCode(), host.getSubtitle()));
                    startActivity(Intent.createChooser(share, getString(R.string.DataBuffer_ShareReferral_Invite)));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            codeText.setText(host.getReferralCode());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LabelSizeProvider) {
            host = (LabelSizeProvider) context;
        } else {
            Log.e("DBShareReferralFragment", "Activity attaching this fragment should implement LabelSizeProvider");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
}
