/*
 * Shows a bottom sheet where the user edits the caller name, number and photo stored through
 * CallerPrefs. onCreate must run before onCreateView, since it creates the prefs object the view
 * reads to fill its inputs, and it also starts loading an interstitial ad. Click handlers launch a
 * photo picker, a character list or a contact picker, and onActivityResult writes each result into
 * the inputs. A picked photo is saved to prefs at once, while name and number are saved only when
 * the save button passes its checks. onCreateDialog forces the sheet fully open when shown.
 */
package com.dalvodex.trick2021.tatnfmut;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.dalvodex.trick2021.R;
import com.dalvodex.trick2021.apeqbrsg.CharactersActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mikhaellopez.circularimageview.CircularImageView;

/**
 * Bottom sheet for editing the fake caller's name, number and photo. Photo, character and contact
 * results come back through onActivityResult under request codes 0, 442 and 1123, which must match
 * the startActivityForResult calls in onCreateView.
 */
public class CallerEditDialog extends BottomSheetDialogFragment {

    /**
     * Filled in onCreateView and reused by onActivityResult to show the chosen picture.
     */
    CircularImageView photoView;
    CallerPrefs prefs;
    /**
     * Created and loaded in onCreate; the save button reads isLoaded to choose between showing it
     * and saving at once.
     */
    InterstitialAd adHelper;
    private EditText nameInput, numberInput;

    public static CallerEditDialog newInstance() {
        return new CallerEditDialog();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is not checked here, so only a missing intent stops the update, and a
            // null Uri is still handed to Glide but never saved.
            case 0:
                if (data != null) {
                    Uri picUri = data.getData();
                    Glide.with(getActivity()).load(picUri).into(photoView);
                    if (picUri != null)
                        prefs.setCallerImage(picUri.toString());
                }
                break;
            case 442:
                // The extras "name" and "img" fill the inputs and photo, and the number input gets
                // a fixed string. Only the image is saved here, so the name waits for the save
                // button.
                if (resultCode == Activity.RESULT_OK) {
                    String name = data.getStringExtra("name");
                    String img = data.getStringExtra("img");
                    nameInput.setText(name);
                    numberInput.setText("912 55244 1674");
                    if (getActivity() != null)
                        Glide.with(getActivity()).load(img).into(photoView);
                    prefs.setCallerImage(img);
                }
                break;
            case 1123:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the first row of the picked contact. A null cursor or a missing column
                    // throws, and the exception is caught, so both inputs keep their old text. The
                    // cursor is closed either way.
                    Cursor cursor = null;
                    try {
                        Uri uri = data.getData();
                        cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                        cursor.moveToFirst();
                        int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                        String number = cursor.getString(numberColumnIndex);
                        String name = cursor.getString(nameColumnIndex);
                        nameInput.setText(name);
                        numberInput.setText(number);
                        Log.d("ActionBottomDialog", "onActivityResult:        " + number + "            " + name);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.vibrate);
        // prefs is created here because onCreateView reads it to fill the inputs when the view is
        // built.
        prefs = new CallerPrefs(getActivity());
        // Loading starts this early so the ad may be ready when save is pressed; if it is not,
        // saving goes ahead without it.
        adHelper = new InterstitialAd(getActivity());
        adHelper.setAdUnitId(getResources().getString(R.string.interstial_helper_admob));
        AdRequest adRequest = new AdRequest.Builder().build();
        adHelper.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_dialog, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        view.findViewById(R.id.dp_caller).requestFocus();
        photoView = (CircularImageView) view.findViewById(R.id.dp_caller);
        nameInput = (EditText) view.findViewById(R.id.caller_edit_name);
        numberInput = (EditText) view.findViewById(R.id.caller_edit_number);
        // Inputs and photo start from the stored values, which fall back to the CallerPrefs
        // defaults when nothing has been saved yet.
        nameInput.setText(prefs.getCallerName());
        numberInput.setText(prefs.getCallerNumber());
        Glide.with(getActivity()).load(prefs.getCallerImage()).into(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 0);
            }
        });
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once per tap and captured by the listener below, so edits typed while the
                // ad is showing are not saved.
                String name = nameInput.getText().toString();
                String number = numberInput.getText().toString();
                // The name is checked first: with both fields empty, only the name field shows an
                // error. Text of only spaces counts as filled, since isEmpty does not trim.
                if (name.isEmpty())
                    nameInput.setError("Please enter a name");
                else if (number.isEmpty())
                    numberInput.setError("Please enter a number");
                else {
                    // Save once the interstitial closes, or right away when none is loaded
                    adHelper.setAdListener(new AdListener() {
                        // Each tap replaces the previous listener, so only the latest captured
                        // pair is written; it saves and dismisses in the same order as the no-ad
                        // branch.
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            prefs.setCallerName(name);
                            prefs.setCallerNumber(number);
                            dismiss();
                        }
                    });
                    if (adHelper.isLoaded()) adHelper.show();
                    else {
                        prefs.setCallerName(name);
                        prefs.setCallerNumber(number);
                        dismiss();
                    }
                }
            }
        });
        view.findViewById(R.id.character_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CharactersActivity.class);
                startActivityForResult(intent, 442);
            }
        });
        view.findViewById(R.id.contact_select_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Picks from phone-number rows rather than whole contacts, so the returned Uri
                    // points at a row with the NUMBER and DISPLAY_NAME columns read under 1123. A
                    // failure to start the picker, such as no app handling it, is only printed.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    startActivityForResult(intent, 1123);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adHelper stays null if onCreate never ran. Clearing the listener stops the save callback
        // from being kept after onDestroy.
        if (adHelper != null)
            adHelper.setAdListener(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Looks up the Material container holding the sheet content and forces it fully
                // expanded instead of opening at its peek height. setSkipCollapsed(false) keeps
                // the collapsed state reachable when the user drags down.
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior
                        .from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));
                bottomSheetBehavior.setSkipCollapsed(false);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
}
