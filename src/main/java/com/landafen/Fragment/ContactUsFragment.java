/*
 * Lets the user write a feedback message and hands it to a mail app. Tapping send with an empty
 * field puts an error on the field. Otherwise send() builds an ACTION_SEND intent with a fixed
 * recipient, the app name as subject and the message as body, and shows a chooser.
 */
package com.landafen.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.landafen.R;

public class ContactUsFragment extends Fragment implements View.OnClickListener
{

    EditText messageET;
    Button sendBT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.about_us_fragment_view, container, false);

        initFragment(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initFragment(View view)
    {
        messageET = view.findViewById(R.id.messageET);
        sendBT = view.findViewById(R.id.sendBT);

        sendBT.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Only sendBT registers this listener (in initFragment), so any other view is ignored; a
        // message of only spaces is not empty here and is sent.
        if (view.equals(sendBT))
        {
            if (messageET.getText().toString().equals(""))
            {
                messageET.setError("Please enter your message.");
            }
            else
            {
                send();
            }
        }
    }

    private void send()
    {
        String message  = messageET.getText().toString();
        String subject  =  getString(R.string.app_name);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 MIME type steers the chooser toward mail clients rather than every app that
        // accepts shared text.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT   , message);
        // createChooser makes Android show the app picker on each send instead of a remembered
        // default.
        startActivity(Intent.createChooser(intent, "Choose an email client to send your feedback!"));
    }
}
