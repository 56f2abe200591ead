/*
 * Shows a modal summary of one shopping list: its name, a ring with bought items out of all items,
 * and either the list's participants or a not-shared note. The caller must supply a Parcelable
 * ListInfo under the "key_details" argument, because newInstance sets no arguments and
 * onCreateView reads them directly. onCreateView binds the views and calls showListProgress. That
 * method counts items in the local database, then either starts the asynchronous participant
 * lookup through showParticipants or adds the not-shared text. onActivityCreated and onResume only
 * adjust the dialog window's animation and width.
 */
package com.ixsavo.shoppinglist.dialogs2;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;
import at.grabner.circleprogress.TextMode;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.server.ParticipantsCallback;
import com.ixsavo.shoppinglist.server.ParticipantsNamesTask;
import com.ixsavo.shoppinglist.utils.AndroidUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public class ListDetailsDialog extends DialogFragment {
    private static String TAG = "ShoppingListDetailsDialog";

    //views
    private TextView nameView;
    private TextView progressTextView;
    private CircleProgressView progressView;
    private LinearLayout participantsLayout;
    private Button dismissButton;
    private View rootView;

    /**
     * Read from the "key_details" argument in onCreateView; showListProgress checks its shared
     * flag to choose between the participant lookup and the not-shared text.
     */
    private AllList.ListInfo listInfo;

    public ListDetailsDialog()
    {

    }


    /**
     * Returns a dialog with no arguments, so setArguments with a "key_details" ListInfo must
     * follow before it is shown, because onCreateView reads that key.
     */
    public static ListDetailsDialog newInstance() {
        return new ListDetailsDialog();
    }

   /**
    * Both counts stay 0 when the database throws, so the ring then shows 0 with unit "/0".
    * Example: 5 items of which 2 are bought gives max 5, value 2 and unit "/5", displayed as the
    * value followed by the unit.
    */
   private void showListProgress(AllList.ListInfo listInfo){
       ShoppingDatabase db = new ShoppingDatabase(getActivity());
       int itemsNum = 0;
       int boughtItemsNum = 0;
       try
       {
           db.open();

           // The total is counted by the list's rand name, while the bought count is given the
           // whole ListInfo.
           itemsNum = db.countItems(listInfo.getRand_name());
           boughtItemsNum = db.countBoughtItems(listInfo);

           db.close();
       }
       catch (SQLException e)
       {
           e.printStackTrace();
       }
       progressView.setTextMode(TextMode.VALUE);
       progressView.setMaxValue(itemsNum);
       progressView.setValue(boughtItemsNum);
       progressView.setUnit("/"+itemsNum);
       Point point= AndroidUtils.getScreenSize(getActivity());
       LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressView.getLayoutParams();
       // The ring becomes a square one third of the screen width on each side, e.g. 360 by 360
       // pixels on a 1080-pixel-wide screen. The cast requires the ring's parent to be a
       // LinearLayout.
       layoutParams.height = point.x/3;
       layoutParams.width = point.x/3;
       progressView.setLayoutParams(layoutParams);

       // Reads the field set in onCreateView, which is the same object that onCreateView passes in
       // as the parameter.
       if(this.listInfo.isShared_list()) {
           showParticipants(this.listInfo);

       }
       else{
           // Non-shared lists get a single 16sp wrap-content line in place of participant names.
           TextView textView = new TextView(getActivity());
           textView.setText(getActivity().getApplicationContext().getString(R.string.list_not_shared));
           participantsLayout.addView(textView);
           LinearLayout.LayoutParams params =
                   new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
           textView.setLayoutParams(params);
           textView.setTextSize(16);

       }


       }

   /**
    * The lookup runs asynchronously by the list's server id, so names arrive in the callback after
    * onCreateView has already returned the view.
    */
   private void showParticipants(AllList.ListInfo listInfo){

       ParticipantsNamesTask participantsNamesTask = new ParticipantsNamesTask(getActivity(),listInfo.getServer_random());
       participantsNamesTask.execute(new ParticipantsCallback() {
           @SuppressLint("LongLogTag")
           @Override
           public void onResult(Boolean success, ArrayList<String> participants_names) {
               // Names are added only while the dialog is still showing and the participants
               // layout exists and is visible, so a reply that arrives after dismissal adds
               // nothing. Each name becomes its own 16sp TextView, appended in list order.
               if(this != null)
                   if(getDialog() != null)
                       if(getDialog().isShowing())
                           if(participantsLayout != null)
                               if(participantsLayout.getVisibility() == View.VISIBLE) {
                                   TextView[] participants = new TextView[participants_names.size()];
                                   for(int i=0;i<participants_names.size();i++){
                                       participants[i] = new TextView(getActivity());
                                       participants[i].setText(participants_names.get(i));
                                       participantsLayout.addView(participants[i]);
                                       LinearLayout.LayoutParams params =
                                               new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                       ViewGroup.LayoutParams.WRAP_CONTENT);
                                       participants[i].setLayoutParams(params);
                                       participants[i].setTextSize(16);
                                   }
                               }
           }
       });

   }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after super so the dialog and its window already exist; the style supplies the
        // window's animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar has to be removed before any content is attached, which is why this is the
        // first step.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_tab_list_information_new, container, false);
        // The arguments must already hold a Parcelable ListInfo under this key.
        listInfo = getArguments().getParcelable("key_details");
        nameView = (TextView) rootView.findViewById(R.id.text_listname);
        progressTextView = (TextView) rootView.findViewById(R.id.text_list_progress);
        progressView = (CircleProgressView) rootView.findViewById(R.id.circleView);
        participantsLayout = (LinearLayout)rootView.findViewById(R.id.lin_lay_details_participants);
        dismissButton = (Button)rootView.findViewById(R.id.button_details_dismiss);

        nameView.setText(listInfo.getName());

        dismissButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getDialog().dismiss();
            }
        });
        // Runs on the calling thread, so the database counts are read while the view is being
        // created.
        showListProgress(listInfo);

        return rootView;
    }


        @Override
        public void onResume() {
            // Applied on every resume to stretch the dialog window to the full screen width; the
            // height attribute is left unchanged.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
            super.onResume();
        }
    }
