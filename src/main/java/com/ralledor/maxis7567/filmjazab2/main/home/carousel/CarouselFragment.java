/*
 * Shows one Post as a carousel page. newInstance stores the Post in the argument bundle under
 * "data", and onCreateView reads it back to fill the image, title and two buttons. The detail
 * button opens PostActivity with the post id, plus the vip flag when the host's profile is set.
 * The preview button hands PlayerActivity a one-entry media list through the static
 * VideoMediaDataHolder. The host must be MainActivity, because the detail listener casts the
 * stored context to it.
 */
package com.ralledor.maxis7567.filmjazab2.main.home.carousel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.player.PlayerActivity;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.VideoMediaDataHolder;

import java.util.ArrayList;

public class CarouselFragment extends Fragment {

    private View view;
    /**
     * Captured in onCreate and used later by image loading and both click listeners. It is cast to
     * MainActivity on a detail click.
     */
    private Context context;

    /**
     * Arguments are the only channel for the Post, so the fragment must be built here for
     * onCreateView to find "data". The framework keeps the bundle across recreation.
     */
    public static CarouselFragment newInstance(Post data) {
        CarouselFragment carouselFragment = new CarouselFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        carouselFragment.setArguments(bundle);
        return carouselFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so the context is available here and stays valid
        // for the listeners set up in onCreateView.
        context = getContext();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_carousel, container, false);

        // Reads back the Post stored by newInstance under the same "data" key. An instance made
        // any other way has no arguments, and this line would fail.
        final Post post = (Post) getArguments().getSerializable("data");

        // Landscape uses the post's wide image and portrait uses the regular one. The orientation
        // is read each time the view is created, so a rotation reloads the matching picture.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Picasso.load(context, post.getImageHorizontal(),
                    view.findViewById(R.id.frag_carousel_image), 1080);
        } else {
            Picasso.load(context, post.getImage(),
                    view.findViewById(R.id.frag_carousel_image), 1080);
        }
        ((TextView) view.findViewById(R.id.frag_carousel_title)).setText(post.getTitle());

        // The detail button keeps its layout text for other types and gets a different label only
        // for series.
        if (post.getType().equals("series")) {
            ((TextView) view.findViewById(R.id.frag_carousel_detail)).setText("قسمت ها");
        }

        view.findViewById(R.id.frag_carousel_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostActivity.class);
                intent.putExtra("id", post.getId());
                // The vip extra is added only when the host has a loaded profile, so PostActivity
                // may receive the id without it.
                if (((MainActivity) context).profile != null) {
                    intent.putExtra("vip", ((MainActivity) context).profile.isVip());
                }
                startActivity(intent);
            }
        });

        view.findViewById(R.id.frag_carousel_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayerActivity.class);
                ArrayList<MediaFiles> mediaFiles = new ArrayList<>();
                // The preview link is passed in all six link slots of the single MediaFiles entry.
                mediaFiles.add(new MediaFiles(post.getTitle(), post.getPreviewLink(), post.getPreviewLink(),
                        post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink(), post.getPreviewLink()));
                // PlayerActivity gets the playlist from this static holder rather than from the
                // intent. It must therefore be set before startActivity, and it replaces any list
                // left by an earlier launch.
                VideoMediaDataHolder.videoMediaList = mediaFiles;
                intent.putExtra("video_title", post.getTitle());
                intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q720);
                startActivity(intent);
            }
        });
        return view;
    }
}
