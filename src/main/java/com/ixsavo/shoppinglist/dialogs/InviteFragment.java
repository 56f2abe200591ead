/*
 * Shows the recommend screen and wires its button. A click builds a plain-text ACTION_SEND intent
 * carrying the invite_text string and starts it through a chooser titled with the recommend
 * string.
 */
package com.ixsavo.shoppinglist.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.callbacks.ListActions;

/**
 * The recommend screen: a short text and a button that sends it on with ACTION_SEND.
 */
public class InviteFragment extends Fragment {

    public InviteFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public InviteFragment(ListActions callback) {
        // MainActivity hands itself in; this screen needs nothing from it.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        Button button = (Button) view.findViewById(R.id.invite_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No target app is set. Any app that accepts ACTION_SEND with plain text can take
                // the message.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text));
                // The MIME type decides which apps the chooser offers.
                sendIntent.setType("text/plain");
                // createChooser wraps the send intent in a chooser intent, so the user picks the
                // receiving app every time.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.recommend)));
            }
        });
        return view;
    }
}
