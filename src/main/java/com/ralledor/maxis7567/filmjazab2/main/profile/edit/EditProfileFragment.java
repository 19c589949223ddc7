/*
 * Lets the user edit their profile: the form is filled from the shared MainActivity.profile,
 * checked by validate and sent by save, while a separate flow fetches the avatar list, lets the
 * user pick one and uploads the choice. Each network call goes through Api with one success
 * callback and two failure callbacks, one for a server error and one for a local error. Every
 * failure shows a DialogError whose retry repeats the same step. On success the in-memory profile
 * is updated in place, and MainActivity.profile must already be set before the view is created.
 */
package com.ralledor.maxis7567.filmjazab2.main.profile.edit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogAvatarSelector;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.Avatar;
import com.ralledor.maxis7567.filmjazab2.model.Profile;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.Validation;
import com.melsavo.ktoastlib.KToast;

import java.util.List;

public class EditProfileFragment extends Fragment {

   private MainActivity activity;
   private View view ;
    private Context context;

   /**
    * Bound in onCreateView; validate and save read their current text, so they must be bound
    * before any click reaches those methods.
    */
   private EditText name , lName, displayName, email,phone;
   /**
    * Shared by the avatar flow only; save creates its own local dialog instead.
    */
   private DialogLoading loading;
   private ImageView avatarImage;

    public EditProfileFragment() {
        // Required empty public constructor
    }


    public static EditProfileFragment newInstance() {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity; activity is later used for back navigation and as the toast host.
        activity = ((MainActivity)getActivity());
        context = getContext();
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view =inflater.inflate(R.layout.fragment_edit_profile, container, false);


        loading = new DialogLoading(context);
        // Read once: the listeners below keep this same object, so setAvatarUrl in the avatar flow
        // changes the object MainActivity.profile referred to at this moment.
        Profile profile = MainActivity.profile;
        ((TextView)view.findViewById(R.id.frag_profile_edit_username)).setText(profile.getUsername());
        avatarImage = view.findViewById(R.id.frag_profile_edit_avatar);
        // With no avatar URL the image view keeps whatever the layout gives it.
        if (profile.getAvatarUrl() != null){
            Picasso.load(context,profile.getAvatarUrl(),avatarImage,480);
        }
        name = view.findViewById(R.id.frag_profile_edit_name);
        lName = view.findViewById(R.id.frag_profile_edit_last_name);
        displayName = view.findViewById(R.id.frag_profile_edit_display_name);
        email = view.findViewById(R.id.frag_profile_edit_email);
        phone = view.findViewById(R.id.frag_profile_edit_phone);
        // Pre-filled with the stored values; save later compares the phone field against the
        // stored phone to decide whether to send it.
        name.setText(profile.getfName());
        lName.setText(profile.getlName());
        displayName.setText(profile.getDisplayName());
        email.setText(profile.getEmail());
        phone.setText(profile.getPhone());

        view.findViewById(R.id.frag_profile_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save runs only when all five checks pass; validate shows its own warning for the
                // first failing field.
                if (validate()){
                    save();
                }
            }
        });

        view.findViewById(R.id.frag_profile_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        view.findViewById(R.id.frag_profile_edit_avatar_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chain: show loading, fetch the avatar list, dismiss, open the selector; loading
                // is shown again for the upload once an avatar is picked.
                loading.show();
                Api.getAvatarList(context, new Response<JsonArray>() {
                    @Override
                    public void respond(JsonArray object) {
                        loading.dismiss();
                        // Gson turns the JSON array into a List<Avatar> through the anonymous
                        // TypeToken subclass, which keeps the generic element type that a plain
                        // List.class would lose.
                        new DialogAvatarSelector(context, Api.gson.fromJson(object,new TypeToken<List<Avatar>>(){}.getType()), new DialogAvatarSelector.ISelect() {
                            @Override
                            public void onSelect(Avatar avatar) {
                                loading.show();
                                // Sends the chosen avatar's id as the last argument; the image and
                                // the profile URL change only in the success callback, so a failed
                                // upload leaves both as they were.
                                Api.setAvatar(context, new Response<String>() {
                                    @Override
                                    public void respond(String object) {
                                        Picasso.load(context,avatar.getUrl(),avatarImage, 480);
                                        profile.setAvatarUrl(avatar.getUrl());
                                        loading.dismiss();
                                    }
                                }, new ResponseError<JsonObject>() {
                                    @Override
                                    public void error(RespondError<JsonObject> error) {
                                        loading.dismiss();
                                        new DialogError(context, true, new DialogError.IDialogError() {
                                            @Override
                                            public void retry() {
                                                // Retry calls onSelect again with the same avatar,
                                                // repeating only the upload and not the list fetch.
                                                onSelect(avatar);
                                            }
                                        }).show();
                                    }
                                }, new LocalError() {
                                    @Override
                                    public void error(String text) {
                                        loading.dismiss();
                                        new DialogError(context, false, new DialogError.IDialogError() {
                                            @Override
                                            public void retry() {
                                                onSelect(avatar);
                                            }
                                        }).show();
                                    }
                                },avatar.getId());
                            }
                        }).show();

                    }
                }, new ResponseError<JsonObject>() {
                    @Override
                    public void error(RespondError<JsonObject> error) {
                        loading.dismiss();
                        new DialogError(context, true, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // Retry reruns this click handler with the same view, starting
                                // over from the list fetch with loading shown again.
                                onClick(v);
                            }
                        }).show();
                    }
                }, new LocalError() {
                    @Override
                    public void error(String text) {
                        loading.dismiss();
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                onClick(v);
                            }
                        }).show();
                    }
                });
            }
        });


        return view;
    }



    private void save(){
        // A new dialog per call, so each retry through save creates and shows its own.
        DialogLoading loading = new DialogLoading(context);
        loading.show();
        JsonObject send = new JsonObject();
        send.addProperty("first_name",name.getText().toString());
        send.addProperty("last_name",lName.getText().toString());
        send.addProperty("display_name",displayName.getText().toString());
        send.addProperty("email",email.getText().toString());
        // Phone is sent only when it differs from the stored value; if the field still holds the
        // same text as the profile, the "phone" key is left out of the request.
        if (!phone.getText().toString().equals(MainActivity.profile.getPhone())){
            send.addProperty("phone",phone.getText().toString());
        }
        Api.editProfile(context, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject object) {
                // Every field is copied back, phone included even when it was not sent, so the
                // shared profile matches the form afterwards.
                MainActivity.profile.setEmail(email.getText().toString());
                MainActivity.profile.setfName(name.getText().toString());
                MainActivity.profile.setlName(lName.getText().toString());
                MainActivity.profile.setDisplayName(displayName.getText().toString());
                MainActivity.profile.setPhone(phone.getText().toString());
                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> error) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        // Shows the raw JSON error body to the user.
                        KToast.errorToast(activity, error.getRespond().toString(),Gravity.BOTTOM,1000,23455);
                        new DialogError(context, true, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                // Retry calls save again, which rebuilds the payload from the
                                // fields as they are at that moment and does not rerun validate.
                                save();

                            }
                        }).show();
                    }
                });

            }
        }, new LocalError() {
            @Override
            public void error(String text) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        new DialogError(context, false, new DialogError.IDialogError() {
                            @Override
                            public void retry() {
                                save();

                            }
                        }).show();
                    }
                });

            }
        }, send);

    }

    /**
     * Checks run in order and stop at the first failure, showing one warning toast for it. length
     * counts characters, so "ab" (2) fails and "abc" (3) passes; email and phone formats are
     * decided by Validation.
     */
    private boolean validate(){

        if (name.length() < 3){
            KToast.warningToast(activity, "نام باید بشتر از ۳ کاراکتر باشد",Gravity.BOTTOM,1000,12323);
            return false;
        }
        if (lName.length() < 3){
            KToast.warningToast(activity, "نام خانوادگی باید بشتر از ۳ کاراکتر باشد",Gravity.BOTTOM,1000,12323);
            return false;
        }
        if (displayName.length() < 3){
            KToast.warningToast(activity, "نام نمایشی خانوادگی باید بشتر از ۳ کاراکتر باشد",Gravity.BOTTOM,1000,12323);
            return false;
        }
        if (!Validation.checkEmail(email.getText().toString())){
            KToast.warningToast(activity, "ایمیل نادرست است",Gravity.BOTTOM,1000,12323);
            return false;
        }

        if (!Validation.checkMobileNumber(phone.getText().toString())){
            KToast.warningToast(activity, "موبایل نادرست است",Gravity.BOTTOM,1000,12323);
            return false;
        }

        return true;
    }

}
