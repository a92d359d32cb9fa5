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

import com.dalvodex.trick2021.R;
import com.dalvodex.trick2021.apeqbrsg.CharactersActivity;
import com.google.android.gms.ads.k;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mikhaellopez.circularimageview.CircularImageView;

/**
 * Bottom sheet for editing the fake caller's name, number and photo. Photo, character and contact
 * results come back through X under request codes 0, 442 and 1123, which must match the o1 calls
 * in g0.
 */
public class CallerEditDialog extends com.google.android.material.bottomsheet.b_2 {

    CircularImageView photoView;
    CallerPrefs prefs;
    k adHelper;
    private EditText nameInput, numberInput;

    public static CallerEditDialog newInstance() {
        return new CallerEditDialog();

    }

    @Override
    public void B0(View view, Bundle savedInstanceState) {
        super.B0(view, savedInstanceState);
    }

    @Override
    public void X(int requestCode, int resultCode, Intent data) {
        super.X(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // No result-code check here; a cancelled pick arrives with null data and changes
                // nothing. The URI is stored only when non-null.
                if (data != null) {
                    Uri picUri = data.getData();
                    com.bumptech.glide.b_2.v(h()).p(picUri).s0(photoView);
                    if (picUri != null)
                        prefs.setCallerImage(picUri.toString());
                }
                break;
            case 442:
                if (resultCode == Activity.RESULT_OK) {
                    // A character sets the name and image from the "name" and "img" extras and
                    // always replaces the number with the fixed value below.
                    String name = data.getStringExtra("name");
                    String img = data.getStringExtra("img");
                    nameInput.setText(name);
                    numberInput.setText("912 55244 1674");
                    if (h() != null)
                        com.bumptech.glide.b_2.v(h()).r(img).s0(photoView);
                    prefs.setCallerImage(img);
                }
                break;
            case 1123:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the first row of the picked contact. A null cursor or a missing column
                    // throws, and the exception is caught, so both inputs keep their old text.
                    try {
                        Uri uri = data.getData();
                        Cursor cursor = ((Activity) h()).getContentResolver().query(uri, null, null, null, null);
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
                    }
                }
                break;
        }
    }


    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);
        x1(STYLE_NORMAL, R.string.vibrate);
        // prefs is created here because g0 reads it to fill the inputs when the view is built.
        prefs = new CallerPrefs(h());
        adHelper = new k(h());
        adHelper.f(C().getString(R.string.interstial_helper_admob));
        com.google.android.gms.ads.e_2 adRequest = new com.google.android.gms.ads.e_2.a_2().d();
        adHelper.c(adRequest);
    }

    @Override
    public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_dialog, container, false);
        view.setBackgroundColor(C().getColor(R.color.white));
        view.findViewById(R.id.dp_caller).requestFocus();
        photoView = (CircularImageView) view.findViewById(R.id.dp_caller);
        nameInput = (EditText) view.findViewById(R.id.caller_edit_name);
        numberInput = (EditText) view.findViewById(R.id.caller_edit_number);
        // Inputs and photo start from the stored values, or from the CallerPrefs defaults when
        // nothing has been saved.
        nameInput.setText(prefs.getCallerName());
        numberInput.setText(prefs.getCallerNumber());
        com.bumptech.glide.b_2.v(h()).r(prefs.getCallerImage()).s0(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                o1(photoPickerIntent, 0);
            }
        });
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                String number = numberInput.getText().toString();
                // Name is checked first, so only one error is shown at a time. Empty fields are
                // never saved.
                if (name.isEmpty())
                    nameInput.setError("Please enter a name");
                else if (number.isEmpty())
                    numberInput.setError("Please enter a number");
                else {
                    // Save once the interstitial closes, or right away when none is loaded
                    adHelper.d(new com.google.android.gms.ads.c_2() {
                        @Override
                        public void E() {
                            super.E();
                            // Same two writes as in the branch below; keep both paths in step or
                            // the saved values will depend on whether an ad was shown.
                            prefs.setCallerName(name);
                            prefs.setCallerNumber(number);
                            r1();
                        }
                    });
                    if (adHelper.b()) adHelper.i();
                    else {
                        prefs.setCallerName(name);
                        prefs.setCallerNumber(number);
                        r1();
                    }
                }
            }
        });
        view.findViewById(R.id.character_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(h(), CharactersActivity.class);
                o1(intent, 442);
            }
        });
        view.findViewById(R.id.contact_select_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    o1(intent, 1123);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void h0() {
        super.h0();
        // adHelper stays null if c0 never ran. Clearing the listener stops the save callback from
        // being kept after h0.
        if (adHelper != null)
            adHelper.d(null);
    }

    @Override
    public Dialog w1(Bundle savedInstanceState) {
        com.google.android.material.bottomsheet.a_2 dialog = (com.google.android.material.bottomsheet.a_2) super.w1(savedInstanceState);
        // The sheet view is looked up in the show listener, once the dialog is showing, and is
        // forced to open fully expanded.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior
                        .V((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));
                bottomSheetBehavior.n0(false);
                bottomSheetBehavior.o0(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }
}
