/*
 * Displays a biography string passed in through the fragment arguments, rendered as HTML.
 * newInstance stores the string under "bio", onCreate reads it back, and onCreateView puts it into
 * a TextView.
 */
package com.ralledor.maxis7567.filmjazab2.actors.actor;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralledor.maxis7567.filmjazab2.R;

public class ActorBioFragment extends Fragment {

    private View view;
    private String bio;

    /**
     * The framework needs an empty public constructor to recreate the fragment, which is why the
     * text travels in the arguments bundle.
     */
    public ActorBioFragment() {
    }

    public static ActorBioFragment newInstance(String bio) {
        ActorBioFragment fragment = new ActorBioFragment();
        Bundle args = new Bundle();
        args.putString("bio", bio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bio = getArguments().getString("bio");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_actor_bio, container, false);
        TextView bioText = view.findViewById(R.id.frag_actor_bio);
        // Tags in the bio are interpreted as formatting instead of being shown as literal text.
        bioText.setText(Html.fromHtml(bio));
        return view;
    }
}
