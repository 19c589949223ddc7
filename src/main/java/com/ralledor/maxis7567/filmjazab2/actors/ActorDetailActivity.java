/*
 * Shows one actor's profile image, HTML description and a horizontal list of their posts, fetched
 * for the "id" extra of the launching intent. onCreate builds the loading dialog and calls
 * getData, which shows the dialog and asks Api.getActorsData for a JsonObject. On success
 * setUpView fills the views before the dialog is dismissed. Both failure callbacks dismiss the
 * dialog and open a DialogError whose retry calls getData again, so every retry repeats the whole
 * request from the start.
 */
package com.ralledor.maxis7567.filmjazab2.actors;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.PostAdapter;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogError;
import com.ralledor.maxis7567.filmjazab2.dialogs.DialogLoading;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.tools.Picasso;
import com.ralledor.maxis7567.filmjazab2.tools.RtlLinearLayoutManager;

import java.util.List;

public class ActorDetailActivity extends AppCompatActivity {


    private DialogLoading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_actor_detail);
        // The dialog has to exist before getData runs, because getData shows it straight away.
        loading = new DialogLoading(this);

        getData();
    }

    /**
     * On a failed request the loading dialog goes and an error dialog offers to fetch again.
     */
    private void getData() {
        loading.show();
        // The last argument is the "id" intent extra, which falls back to 0 when the caller did
        // not set it; that 0 is sent to the API unchanged.
        Api.getActorsData(this, new Response<JsonObject>() {
            @Override
            public void respond(JsonObject response) {
                // The views are filled first and the dialog is dismissed afterwards, so the dialog
                // covers the screen until every view has been set.
                setUpView(response);
                loading.dismiss();
            }
        }, new ResponseError<JsonObject>() {
            @Override
            public void error(RespondError<JsonObject> response) {
                loading.dismiss();
                new DialogError(ActorDetailActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        getData();
                    }
                }).show();
            }
        }, new LocalError() {
            @Override
            public void error(String message) {
                loading.dismiss();
                new DialogError(ActorDetailActivity.this, false, new DialogError.IDialogError() {
                    @Override
                    public void retry() {
                        getData();
                    }
                }).show();
            }
        }, getIntent().getIntExtra("id", 0));
    }

    private void setUpView(JsonObject response) {
        ImageView image = findViewById(R.id.actor_detail_image);
        // The response must hold an "info" object with string fields "profile" and "description",
        // plus a top-level "movies" array; Gson's JsonObject.get returns null for a missing key,
        // so the chained call would throw.
        Picasso.load(this, response.get("info").getAsJsonObject().get("profile").getAsString(), image, 0);

        TextView bio = findViewById(R.id.actor_detail_web);
        // The description is parsed as HTML, so its tags become text formatting instead of showing
        // as literal markup.
        bio.setText(Html.fromHtml(response.get("info").getAsJsonObject().get("description").getAsString()));

        RecyclerView movies = findViewById(R.id.actor_detail_movies_rec);
        movies.setLayoutManager(new RtlLinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The anonymous TypeToken subclass captures the generic List<Post> type, so Gson builds
        // Post objects instead of raw maps.
        List<Post> movieList = Api.gson.fromJson(response.get("movies").getAsJsonArray(), new TypeToken<List<Post>>() {
        }.getType());
        PostAdapter adapter = new PostAdapter(this, movieList, false);
        // The "vip" extra defaults to false and is handed to the adapter before it is attached.
        adapter.setVip(getIntent().getBooleanExtra("vip", false));
        movies.setAdapter(adapter);

    }
}
