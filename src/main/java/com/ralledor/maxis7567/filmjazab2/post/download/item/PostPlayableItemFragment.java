/*
 * Builds one page of a download screen that shows a row for each video quality, from 360 up to 4K,
 * whose URL is present, and lets the user play, download or copy each one. newInstance packs a
 * MediaFiles, a title, a list position and a dub or sub type into the arguments, and onCreate
 * unpacks them into fields. onCreateView then builds the play list and wires every visible row.
 * For a series, the list is rebuilt from the episode JSON held in DownloadPageData.data, taking
 * each episode's dub or sub files, so position picks an episode; otherwise the list holds only
 * this fragment's MediaFiles. Play offers PlayerActivity, which is fed through
 * VideoMediaDataHolder, or an external viewer; download tries an external app, then
 * DownloadManager, then ACTION_VIEW; a long press copies the link.
 */
package com.ralledor.maxis7567.filmjazab2.post.download.item;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.reflect.TypeToken;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.model.Episode;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;
import com.ralledor.maxis7567.filmjazab2.player.PlayerActivity;
import com.ralledor.maxis7567.filmjazab2.player.PlayerDataUtil;
import com.ralledor.maxis7567.filmjazab2.post.download.DownloadPageData;
import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.VideoMediaDataHolder;
import com.melsavo.ktoastlib.KToast;

import java.util.ArrayList;
import java.util.List;

/**
 * All of the fragment's state arrives through its arguments bundle. The fields below are filled in
 * onCreate and later read by the anonymous listeners that onCreateView creates, which run long
 * after those callbacks return.
 */
public class PostPlayableItemFragment extends Fragment {

    /**
     * Passed to the in-app player as the video_title extra. It stays null when no arguments were
     * set.
     */
    private String videoTitle;
    /**
     * Holds the per-quality URLs for this item. Row visibility, every download route and every
     * clipboard copy read from this object, while external playback reads from the list built in
     * onCreateView.
     */
    private MediaFiles mediaFiles;
    /**
     * Index into the play list built in onCreateView, and 0 when there are no arguments. For a
     * series it selects the episode; for a single video the list has exactly one entry.
     */
    private int position = 0;
    /**
     * Cached in onCreate so the anonymous listeners can build popups, intents and system services
     * from it.
     */
    private Context context;

    /**
     * Root of the inflated layout. Every findViewById below searches inside it, and onCreateView
     * returns it.
     */
    private View view;

    /**
     * The framework re-creates fragments through this constructor and then restores the bundle set
     * in newInstance, so all inputs must travel in the arguments and not in constructor
     * parameters.
     */
    public PostPlayableItemFragment() {
        // Required empty public constructor
    }

    /**
     * Stores all inputs in the arguments under fixed keys. onCreate copies three of them into
     * fields, but type is read straight from the arguments in onCreateView each time it is needed.
     * Only the exact string dub selects the dub path; any other value, sub included, takes the
     * other branch.
     */
    public static PostPlayableItemFragment newInstance(MediaFiles mediaFiles, String videoTitle, int position, String type) {
        PostPlayableItemFragment fragment = new PostPlayableItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("videoTitle", videoTitle);
        bundle.putString("type", type);
        bundle.putInt("position", position);
        // The key is mediaFile, in the singular, and onCreate must read that same key or
        // mediaFiles stays null. Passing the object as a Parcelable requires MediaFiles to
        // implement Parcelable.
        bundle.putParcelable("mediaFile", mediaFiles);
        // The framework keeps this bundle and hands it back after the fragment is re-created, for
        // example after a configuration change.
        fragment.setArguments(bundle);

        return fragment;

    }

    /**
     * Copies the arguments into fields. It runs before onCreateView, which relies on mediaFiles
     * and position having been set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns the host the fragment is attached to at this point. The cached value is used by
        // every listener for the life of this instance.
        context = getContext();

        // Without arguments the fields keep their defaults: a null title, null media and position
        // 0.
        if (getArguments() != null) {
            videoTitle = getArguments().getString("videoTitle");
            mediaFiles = getArguments().getParcelable("mediaFile");
            position = getArguments().getInt("position");
        }
    }

    /**
     * Inflates the layout, builds the list that position indexes, colours the six quality titles
     * according to dub or sub, and then handles each quality whose URL is longer than five
     * characters. For each such quality it shows the row and attaches three listeners: play,
     * download and long-press copy. The six quality blocks differ only in their view ids, their
     * URL getter and the quality enum value they pass on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_post_playable_item, container, false);

        // A single list shared by all six play listeners. The anonymous classes can capture it
        // because it is never reassigned.
        ArrayList<MediaFiles> list = new ArrayList<>();

        // The activity's type extra decides between series and single video. The fragment's own
        // type argument, read further down, decides between dub and sub; the two keys share a name
        // but live in different bundles.
        boolean isSeries = getActivity().getIntent().getStringExtra("type").equals("series");

        if (isSeries) {
            // Parses the episode JSON held in the static DownloadPageData.data. The anonymous
            // TypeToken subclass captures List<Episode> so that Gson builds Episode objects rather
            // than generic maps.
            List<Episode> episodes = Api.gson.fromJson(DownloadPageData.data, new TypeToken<List<Episode>>() {
            }.getType());

            // Adds one entry per episode, in JSON order, so position indexes episodes. Example:
            // three episodes with type dub give three MediaFiles built from each episode's dub
            // data and title, and position 2 then selects the third episode.
            for (Episode ep : episodes) {
                if (getArguments().getString("type").equals("dub"))
                    list.add(PlayerDataUtil.convertPlayableToMediaFile(ep.getDub(), ep.getTitle()));
                else
                    list.add(PlayerDataUtil.convertPlayableToMediaFile(ep.getSub(), ep.getTitle()));

            }
        } else {
            // For a single video the list holds only this fragment's media, at index 0.
            list.add(mediaFiles);
        }

        // Dub pages colour all six quality titles with a fixed literal colour, and every other
        // type uses the primary colour resource. This runs before visibility is decided, so titles
        // of rows that stay hidden are coloured as well.
        if (getArguments().getString("type").equals("dub")) {
            ((TextView) view.findViewById(R.id.frag_post_playable_item_360_title)).setTextColor(Color.parseColor("#00AB1E"));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_460_title)).setTextColor(Color.parseColor("#00AB1E"));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_720_title)).setTextColor(Color.parseColor("#00AB1E"));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_1080_title)).setTextColor(Color.parseColor("#00AB1E"));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_fullhd_title)).setTextColor(Color.parseColor("#00AB1E"));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_4k_title)).setTextColor(Color.parseColor("#00AB1E"));
        } else {
            ((TextView) view.findViewById(R.id.frag_post_playable_item_360_title)).setTextColor(getContext().getColor(R.color.primary));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_460_title)).setTextColor(getContext().getColor(R.color.primary));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_720_title)).setTextColor(getContext().getColor(R.color.primary));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_1080_title)).setTextColor(getContext().getColor(R.color.primary));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_fullhd_title)).setTextColor(getContext().getColor(R.color.primary));
            ((TextView) view.findViewById(R.id.frag_post_playable_item_4k_title)).setTextColor(getContext().getColor(R.color.primary));
        }

        // A URL counts as present only if it is longer than five characters. An empty string, or
        // any value of five characters or fewer, leaves the row as the layout defines it and
        // attaches no listeners to it.
        if (mediaFiles.getUrl360().length() > 5) {
            view.findViewById(R.id.frag_post_playable_item_360).setVisibility(View.VISIBLE);
            // The play button opens a two-item popup that chooses between in-app playback and an
            // outside player.
            view.findViewById(R.id.frag_post_playable_item_360_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The popup is anchored to the tapped play button. The listener's parameter
                    // shadows the fragment's "view" field.
                    PopupMenu popupMenu = new PopupMenu(context, view);

                    // The first item is added with group 1, id 1 and order 0, and onMenuItemClick
                    // tests that id. The second item is added without an id, so it gets the
                    // default id of zero and falls into the else branch.
                    popupMenu.getMenu().add(1, 1, 0, "پخش در اپ");
                    popupMenu.getMenu().add("پخش در پلیر دیگر");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // Id 1 launches PlayerActivity. The other item hands the URL to any
                            // app that declares it can show video.
                            if (menuItem.getItemId() == 1) {
                                Intent intent = new Intent(context, PlayerActivity.class);
                                // The list reaches the player through a static holder rather than
                                // the intent. It is assigned just before startActivity, and the
                                // next in-app play tap overwrites it.
                                VideoMediaDataHolder.videoMediaList = list;
                                intent.putExtra("video_title", videoTitle);
                                intent.putExtra("position", position);
                                // The player receives only the title, the position and this enum
                                // value as extras. This row sends the 360 quality.
                                intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q360);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(list.get(position).getUrl360().trim()), "video/*");
                                startActivity(intent);
                            }


                            // Returning false reports the menu click as not handled by this
                            // listener.
                            return false;
                        }
                    });
                    // The popup is created fresh on every tap, so it always starts with just these
                    // two items.
                    popupMenu.show();
                }
            });
            // Download tries three routes, and each later route runs only when the one before it
            // threw: an external app's editor activity, then DownloadManager, then ACTION_VIEW on
            // the raw URL.
            view.findViewById(R.id.frag_post_playable_item_360_downlaod).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_MAIN);
                        // Both the package and an explicit component are set, so only that one
                        // activity can receive this intent. If it is not installed, startActivity
                        // throws ActivityNotFoundException and control moves to the catch.
                        myIntent.setPackage("com.dv.adm");
                        myIntent.setComponent(new ComponentName("com.dv.adm", "com.dv.get.AEditor"));
                        // The URL is sent as EXTRA_TEXT. The download routes use mediaFiles here,
                        // while external play uses the list entry.
                        myIntent.putExtra(Intent.EXTRA_TEXT, mediaFiles.getUrl360());

                        startActivity(myIntent);


                    } catch (Exception e1) {
                        // The second route queues the file with the system DownloadManager, which
                        // saves it into the public Downloads folder.
                        try {

                            //region =================== get file type

                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mediaFiles.getUrl360());

                            // No content-disposition header is known before the request is made,
                            // so the name is guessed from the URL alone.
                            String fileName = URLUtil.guessFileName(mediaFiles.getUrl360(), null, fileExtension);

                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaFiles.getUrl360()));
                            request.setDescription("Downloading file...");
                            // Lets the media scanner index the finished file so that galleries and
                            // players can find it.
                            request.allowScanningByMediaScanner();
                            // The notification stays visible while the file downloads and remains
                            // after it completes.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            // Setting a public external directory can throw when the folder cannot
                            // be used, and that sends control to the last route.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);


                            // enqueue returns an id that is not kept, so this fragment neither
                            // tracks nor cancels the download.
                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            manager.enqueue(request);

                            // This confirmation appears only if building and enqueuing the request
                            // did not throw.
                            KToast.infoToast(getActivity(), "Downloading file...", Gravity.BOTTOM, 1000);
                        } catch (Exception e2) {
                            // The last route hands the raw URL to whatever app handles ACTION_VIEW
                            // for it. No further fallback follows this call.
                            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse(mediaFiles.getUrl360()));
                            startActivity(myIntent);
                        }
                    }

                }
            });
            // A long press copies the 360 URL. Returning true consumes the gesture, so the
            // ordinary download click does not also fire.
            view.findViewById(R.id.frag_post_playable_item_360_downlaod).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Media Link is the clip's label. The clip text is the URL exactly as stored,
                    // without trimming.
                    ClipData clip = ClipData.newPlainText("Media Link", mediaFiles.getUrl360());
                    clipboard.setPrimaryClip(clip);

                    // Confirms the copy with a short toast at the bottom of the screen.
                    KToast.successToast(getActivity(), "لینک دانلود کپی شد", Gravity.BOTTOM, 1000, 123);

                    return true;
                }
            });
        }
        // The 480 row follows the same rule: a URL longer than five characters shows the row and
        // wires its play, download and copy listeners.
        if (mediaFiles.getUrl480().length() > 5) {
            view.findViewById(R.id.frag_post_playable_item_480).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frag_post_playable_item_480_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    PopupMenu popupMenu = new PopupMenu(context, view);

                    // Id 1 marks in-app playback here as well; the second item again gets the
                    // default id.
                    popupMenu.getMenu().add(1, 1, 0, "پخش در اپ");
                    popupMenu.getMenu().add("پخش در پلیر دیگر");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            if (menuItem.getItemId() == 1) {
                                Intent intent = new Intent(context, PlayerActivity.class);
                                // Replaces the static holder's contents with this fragment's list
                                // immediately before the launch.
                                VideoMediaDataHolder.videoMediaList = list;
                                intent.putExtra("video_title", videoTitle);
                                intent.putExtra("position", position);
                                // The launch matches the 360 row except for the 480 enum value, so
                                // the player knows which quality row was tapped.
                                intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q480);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Plays the 480 URL of the list entry at position externally. For
                                // a series this entry can differ from mediaFiles.
                                intent.setDataAndType(Uri.parse(list.get(position).getUrl480().trim()), "video/*");
                                startActivity(intent);
                            }

                            return false;
                        }
                    });
                    popupMenu.show();

                }
            });
            // Uses the same three-step fallback as the 360 row, with the 480 URL at every step.
            view.findViewById(R.id.frag_post_playable_item_480_downlaod).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_MAIN);
                        myIntent.setPackage("com.dv.adm");
                        myIntent.setComponent(new ComponentName("com.dv.adm", "com.dv.get.AEditor"));
                        myIntent.putExtra(Intent.EXTRA_TEXT, mediaFiles.getUrl480());

                        // Throws when the target app is missing, which starts the DownloadManager
                        // route.
                        startActivity(myIntent);
                    } catch (Exception e) {
                        try {

                            //region =================== get file type

                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mediaFiles.getUrl480());

                            // The guessed name decides the file name inside the Downloads folder.
                            String fileName = URLUtil.guessFileName(mediaFiles.getUrl480(), null, fileExtension);

                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaFiles.getUrl480()));
                            request.setDescription("Downloading file...");
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            manager.enqueue(request);

                            KToast.infoToast(getActivity(), "Downloading file...", Gravity.BOTTOM, 1000);
                        } catch (Exception e2) {
                            // Reached only when setting up or enqueuing the DownloadManager
                            // request threw.
                            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse(mediaFiles.getUrl480()));
                            startActivity(myIntent);
                        }
                    }


                }
            });
            // Copies the 480 URL. Returning true keeps the long press from also counting as a
            // click.
            view.findViewById(R.id.frag_post_playable_item_480_downlaod).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Media Link", mediaFiles.getUrl480());
                    clipboard.setPrimaryClip(clip);

                    KToast.successToast(getActivity(), "لینک دانلود کپی شد", Gravity.BOTTOM, 1000, 123);

                    return true;
                }
            });
        }
        // The 720 row. Example: a five-character placeholder fails the check and leaves the row
        // untouched, while any real URL of six or more characters shows it.
        if (mediaFiles.getUrl720().length() > 5) {
            view.findViewById(R.id.frag_post_playable_item_720).setVisibility(View.VISIBLE);

            view.findViewById(R.id.frag_post_playable_item_720_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new popup is built on each tap and anchored to the tapped button.
                    PopupMenu popupMenu = new PopupMenu(context, view);

                    popupMenu.getMenu().add(1, 1, 0, "پخش در اپ");
                    popupMenu.getMenu().add("پخش در پلیر دیگر");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            if (menuItem.getItemId() == 1) {
                                Intent intent = new Intent(context, PlayerActivity.class);
                                VideoMediaDataHolder.videoMediaList = list;
                                intent.putExtra("video_title", videoTitle);
                                intent.putExtra("position", position);
                                // Sends the 720 enum value, so the player receives this row's
                                // quality together with the title and position.
                                intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q720);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The external viewer reads getUrl720 from the list entry at
                                // position, trimmed and typed as video.
                                intent.setDataAndType(Uri.parse(list.get(position).getUrl720().trim()), "video/*");
                                startActivity(intent);
                            }

                            return false;
                        }
                    });
                    popupMenu.show();

                }
            });
            // The 720 download runs the same app, then DownloadManager, then view fallback as the
            // rows above.
            view.findViewById(R.id.frag_post_playable_item_720_downlaod).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_MAIN);
                        myIntent.setPackage("com.dv.adm");
                        myIntent.setComponent(new ComponentName("com.dv.adm", "com.dv.get.AEditor"));
                        // The external downloader receives the untrimmed 720 URL from mediaFiles.
                        myIntent.putExtra(Intent.EXTRA_TEXT, mediaFiles.getUrl720());

                        startActivity(myIntent);
                    } catch (Exception e) {
                        try {

                            //region =================== get file type

                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mediaFiles.getUrl720());

                            String fileName = URLUtil.guessFileName(mediaFiles.getUrl720(), null, fileExtension);

                            // The request is built from the 720 URL as stored; a malformed URI
                            // makes the constructor throw, which leads to the last route.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaFiles.getUrl720()));
                            request.setDescription("Downloading file...");
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);


                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            manager.enqueue(request);

                            KToast.infoToast(getActivity(), "Downloading file...", Gravity.BOTTOM, 1000);
                        } catch (Exception e2) {
                            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse(mediaFiles.getUrl720()));
                            startActivity(myIntent);
                        }
                    }

                }
            });
            // Copies the untrimmed 720 URL to the clipboard and consumes the long press.
            view.findViewById(R.id.frag_post_playable_item_720_downlaod).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Media Link", mediaFiles.getUrl720());
                    clipboard.setPrimaryClip(clip);

                    KToast.successToast(getActivity(), "لینک دانلود کپی شد", Gravity.BOTTOM, 1000, 123);

                    return true;
                }
            });
        }
        // The 1080 row appears only when its URL is longer than five characters; otherwise none of
        // its three listeners are attached.
        if (mediaFiles.getUrl1080().length() > 5) {
            view.findViewById(R.id.frag_post_playable_item_1080).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frag_post_playable_item_1080_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupMenu popupMenu = new PopupMenu(context, view);

                    popupMenu.getMenu().add(1, 1, 0, "پخش در اپ");
                    popupMenu.getMenu().add("پخش در پلیر دیگر");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // Only the first item has id 1, so any other selection opens the
                            // external viewer.
                            if (menuItem.getItemId() == 1) {
                                Intent intent = new Intent(context, PlayerActivity.class);
                                VideoMediaDataHolder.videoMediaList = list;
                                intent.putExtra("video_title", videoTitle);
                                intent.putExtra("position", position);
                                // Sends the 1080 enum value to PlayerActivity together with the
                                // shared list index.
                                intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q1080);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // For a series with position 1, this opens the second episode's
                                // 1080 URL, and not the URL held in this fragment's mediaFiles.
                                intent.setDataAndType(Uri.parse(list.get(position).getUrl1080().trim()), "video/*");
                                startActivity(intent);
                            }

                            return false;
                        }
                    });
                    popupMenu.show();


                }
            });
            // The 1080 download follows the same three-step fallback.
            view.findViewById(R.id.frag_post_playable_item_1080_downlaod).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_MAIN);
                        myIntent.setPackage("com.dv.adm");
                        myIntent.setComponent(new ComponentName("com.dv.adm", "com.dv.get.AEditor"));
                        myIntent.putExtra(Intent.EXTRA_TEXT, mediaFiles.getUrl1080());

                        // This explicit launch fails when the target app is absent and falls
                        // through to DownloadManager.
                        startActivity(myIntent);
                    } catch (Exception e) {
                        try {

                            //region =================== get file type

                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mediaFiles.getUrl1080());

                            String fileName = URLUtil.guessFileName(mediaFiles.getUrl1080(), null, fileExtension);
                            // The 1080 URL is parsed as stored for the DownloadManager request.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaFiles.getUrl1080()));
                            request.setDescription("Downloading file...");
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);


                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            // The queued download continues in the system service even after this
                            // fragment is gone.
                            manager.enqueue(request);

                            KToast.infoToast(getActivity(), "Downloading file...", Gravity.BOTTOM, 1000);
                        } catch (Exception e2) {
                            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse(mediaFiles.getUrl1080()));
                            startActivity(myIntent);
                        }
                    }

                }
            });
            // Copies the 1080 URL and returns true so that no click follows the long press.
            view.findViewById(R.id.frag_post_playable_item_1080_downlaod).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Media Link", mediaFiles.getUrl1080());
                    clipboard.setPrimaryClip(clip);

                    KToast.successToast(getActivity(), "لینک دانلود کپی شد", Gravity.BOTTOM, 1000, 123);

                    return true;
                }
            });
        }

        // The Full HD row uses getUrlFullHD with the same length rule as the other five qualities.
        if (mediaFiles.getUrlFullHD().length() > 5) {
            view.findViewById(R.id.frag_post_playable_item_fullhd).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frag_post_playable_item_fullhd_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    PopupMenu popupMenu = new PopupMenu(context, view);

                    popupMenu.getMenu().add(1, 1, 0, "پخش در اپ");
                    popupMenu.getMenu().add("پخش در پلیر دیگر");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            if (menuItem.getItemId() == 1) {
                                Intent intent = new Intent(context, PlayerActivity.class);
                                VideoMediaDataHolder.videoMediaList = list;
                                intent.putExtra("video_title", videoTitle);
                                intent.putExtra("position", position);
                                // Q_FullHd tells the player that the Full HD row was chosen.
                                intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q_FullHd);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Plays the Full HD URL of the list entry at position, trimmed,
                                // through any video-capable app.
                                intent.setDataAndType(Uri.parse(list.get(position).getUrlFullHD().trim()), "video/*");
                                startActivity(intent);
                            }

                            return false;
                        }
                    });
                    popupMenu.show();

                }
            });
            // The Full HD download repeats the external app, DownloadManager and ACTION_VIEW
            // chain.
            view.findViewById(R.id.frag_post_playable_item_fullhd_downlaod).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_MAIN);
                        myIntent.setPackage("com.dv.adm");
                        myIntent.setComponent(new ComponentName("com.dv.adm", "com.dv.get.AEditor"));
                        myIntent.putExtra(Intent.EXTRA_TEXT, mediaFiles.getUrlFullHD());

                        // Control goes to the catch when the explicit component cannot be
                        // resolved.
                        startActivity(myIntent);
                    } catch (Exception e) {
                        try {

                            //region =================== get file type

                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mediaFiles.getUrlFullHD());

                            String fileName = URLUtil.guessFileName(mediaFiles.getUrlFullHD(), null, fileExtension);
                            // The request is built from the Full HD URL, and the file is named
                            // from the same URL.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaFiles.getUrlFullHD()));
                            request.setDescription("Downloading file...");
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);


                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            manager.enqueue(request);

                            KToast.infoToast(getActivity(), "Downloading file...", Gravity.BOTTOM, 1000);
                        } catch (Exception e2) {
                            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse(mediaFiles.getUrlFullHD()));
                            // The final hand-off of the Full HD URL; whatever app handles
                            // ACTION_VIEW opens it.
                            startActivity(myIntent);
                        }
                    }

                }
            });
            // Copies the Full HD URL. Returning true stops the gesture here.
            view.findViewById(R.id.frag_post_playable_item_fullhd_downlaod).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Media Link", mediaFiles.getUrlFullHD());
                    clipboard.setPrimaryClip(clip);

                    KToast.successToast(getActivity(), "لینک دانلود کپی شد", Gravity.BOTTOM, 1000, 123);

                    return true;
                }
            });
        }
        // The 4K row is the last of the six and is shown under the same length rule.
        if (mediaFiles.getUrl4K().length() > 5) {
            view.findViewById(R.id.frag_post_playable_item_4k).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frag_post_playable_item_4k_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupMenu popupMenu = new PopupMenu(context, view);

                    popupMenu.getMenu().add(1, 1, 0, "پخش در اپ");
                    popupMenu.getMenu().add("پخش در پلیر دیگر");
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            if (menuItem.getItemId() == 1) {
                                Intent intent = new Intent(context, PlayerActivity.class);
                                VideoMediaDataHolder.videoMediaList = list;
                                intent.putExtra("video_title", videoTitle);
                                intent.putExtra("position", position);
                                // Q_4K is the last quality value this fragment can send to the
                                // player.
                                intent.putExtra("selected_quality", PlayerActivity.VideoQuality.Q_4K);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The external viewer gets the 4K URL of the selected list entry,
                                // trimmed.
                                intent.setDataAndType(Uri.parse(list.get(position).getUrl4K().trim()), "video/*");
                                startActivity(intent);
                            }

                            return false;
                        }
                    });
                    popupMenu.show();

                }
            });
            // The 4K download uses the same three-route fallback, each route tried only after the
            // previous one threw.
            view.findViewById(R.id.frag_post_playable_item_4k_downlaod).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_MAIN);
                        myIntent.setPackage("com.dv.adm");
                        myIntent.setComponent(new ComponentName("com.dv.adm", "com.dv.get.AEditor"));
                        myIntent.putExtra(Intent.EXTRA_TEXT, mediaFiles.getUrl4K());

                        startActivity(myIntent);
                    } catch (Exception e) {
                        try {

                            //region =================== get file type

                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(mediaFiles.getUrl4K());

                            String fileName = URLUtil.guessFileName(mediaFiles.getUrl4K(), null, fileExtension);
                            // The 4K URL goes into the DownloadManager request as stored, without
                            // trimming.
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaFiles.getUrl4K()));
                            request.setDescription("Downloading file...");
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);


                            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            manager.enqueue(request);

                            KToast.infoToast(getActivity(), "Downloading file...", Gravity.BOTTOM, 1000);
                        } catch (Exception e2) {
                            Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse(mediaFiles.getUrl4K()));
                            // Reached only when both the external app and DownloadManager failed
                            // for the 4K URL.
                            startActivity(myIntent);
                        }
                    }

                }
            });
            // Copies the 4K URL to the clipboard and consumes the long press.
            view.findViewById(R.id.frag_post_playable_item_4k_downlaod).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Media Link", mediaFiles.getUrl4K());
                    clipboard.setPrimaryClip(clip);

                    KToast.successToast(getActivity(), "لینک دانلود کپی شد", Gravity.BOTTOM, 1000, 123);

                    return true;
                }
            });
        }

        // The same root is kept in the view field and returned here. The framework attaches it to
        // the container, because inflate was called with attachToRoot set to false.
        return view;
    }
}
