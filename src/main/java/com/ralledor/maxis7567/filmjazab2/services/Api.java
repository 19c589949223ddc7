/*
 * Wraps each backend HTTP call the app makes in a static method that builds headers, an optional
 * JSON body and a URL. All but one of these methods hand them to a new JsonRequest along with
 * three callbacks: onRespond for the parsed success body, onError for a server error body parsed
 * as JsonObject, and localError for failures with no usable response. Every URL except qrScan's
 * starts with the shared static BASE_URL, so nextAddress has to pick an entry from addressList and
 * set BASE_URL before any request method runs. Authenticated calls read the bearer token from
 * DataBaseTokenID at the moment they are called, and a few add it only when a token exists. The
 * profile picture upload alone goes through the upload service's multipart request and its
 * observer instead of JsonRequest.
 */
package com.ralledor.maxis7567.filmjazab2.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.database.DatabaseNet;
import com.ralledor.maxis7567.filmjazab2.main.DynamicUiFragment;
import com.ralledor.maxis7567.filmjazab2.services.volley.JsonRequest;
import com.ralledor.maxis7567.filmjazab2.services.volley.LocalError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RequestQueueContainer;
import com.ralledor.maxis7567.filmjazab2.services.volley.RespondError;
import com.ralledor.maxis7567.filmjazab2.services.volley.Response;
import com.ralledor.maxis7567.filmjazab2.services.volley.ResponseError;
import com.ralledor.maxis7567.filmjazab2.services.volley.RetryPolicy;
import com.ralledor.maxis7567.filmjazab2.tools.DataBaseTokenID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.exceptions.UploadError;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest;

/**
 * Never instantiated for requests; all state is static and shared by every caller, so changing
 * BASE_URL or selectedAddressPos redirects every request built after the change, while requests
 * already created keep the URL they were given.
 */
public class Api {
    public static Gson gson = new Gson();
    /**
     * Stays null until nextAddress assigns it from addressList. Endpoint paths are appended with
     * no separator, as in BASE_URL + "login-user", so the stored address string must already end
     * with a slash for the URLs to form.
     */
    public static String BASE_URL;
    /**
     * Inserted between BASE_URL and a path for the calls that need it: checkVersion,
     * sendNewFirebaseToken and the default case of getDynamicUiData. Its trailing slash lets the
     * path follow directly, giving BASE_URL + "p/android/app-update".
     */
    public static String PLATFORM = "p/android/";
    public static String DOMAIN = "https://media-host.example";
    /**
     * One policy object is passed to every JsonRequest built here, qrScan included, so changing
     * these values changes retries and timeouts for all of them. The multipart upload sets its own
     * retry count instead.
     */
    private static final RetryPolicy retryPolicy = new RetryPolicy().setMaxRetries(3).setBackoffMulti(1).setTimeoutMs(5000);

    /**
     * Candidate server addresses. nextAddress indexes into this list, so it must be filled before
     * nextAddress or getSelectedAddress is called, or get() throws IndexOutOfBoundsException.
     */
    public static List<Address> addressList = new ArrayList<>();

    /**
     * Throws IndexOutOfBoundsException while selectedAddressPos is still -1 or the list is empty,
     * so callers must run nextAddress first.
     */
    public static Address getSelectedAddress() {
        return addressList.get(selectedAddressPos);
    }

    /**
     * Index into addressList of the address currently copied into BASE_URL; -1 is the starting
     * value that nextAddress treats as "nothing chosen yet".
     */
    public static int selectedAddressPos = -1;
    /**
     * Counts nextAddress calls since the last reset. It lets the method switch at most
     * addressList.size() times before one call resets the count and returns without switching.
     */
    public static int nextCounter = 0;

    /**
     * Each call either makes the first choice of address or moves one step forward through
     * addressList, wrapping at the end. It copies the chosen address into BASE_URL and then
     * reinitialises the request queue, so requests created afterward go to the new server.
     */
    public static void nextAddress(Context context) {
        // once every address has been tried, reset the counter and stop switching
        nextCounter++;
        // Trace with three addresses and the counter at 0: calls one, two and three raise it to 1,
        // 2 and 3 and switch addresses, while the fourth raises it to 4, exceeds 3, resets it to 0
        // and returns with BASE_URL unchanged. The next call starts a fresh round.
        if (nextCounter > addressList.size()) {
            nextCounter = 0;
            return;
        }
        // -1 means no address has been picked yet. The first pick sets an index instead of
        // stepping forward; as written it comes out 0 whether a DataNet is stored or not. The
        // index must lie inside addressList, or get() throws.
        if (selectedAddressPos == -1) {
            // On the first pick the index comes either from 0 or from the selectedAddress value
            // stored by DatabaseNet, depending on what hasData reports.
            if (DatabaseNet.hasData(context)) {
                selectedAddressPos = 0;
            } else
                selectedAddressPos = DatabaseNet.get(context).selectedAddress;
            // BASE_URL is only ever rewritten here and on the other branch, and both read from
            // addressList through the same index.
            BASE_URL = addressList.get(selectedAddressPos).address;

        } else {
            // Wrap-around example with three addresses: at index 2 the increment gives 3, which is
            // not below max, so the index returns to 0 and the first address is used again.
            int max = addressList.size();
            selectedAddressPos++;
            if (selectedAddressPos >= max) {
                selectedAddressPos = 0;
            }
            BASE_URL = addressList.get(selectedAddressPos).address;
        }
        // Runs after BASE_URL has been updated on either branch. The early return above skips it,
        // so the queue is left as it was when no switch happens.
        RequestQueueContainer.reInit();
    }

    /**
     * GET with no body and no token. With PLATFORM the URL becomes BASE_URL +
     * "p/android/app-update", and the reply is parsed as one JsonObject.
     */
    public static void checkVersion(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET,
                retryPolicy, BASE_URL + PLATFORM + "app-update"
                , headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Sends the given token in a body of the form {"token": token}, with no Authorization header
     * since no user token exists yet at this point. This is the only call that also sets an Accept
     * header.
     */
    public static void loginWithGoogle(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, String token) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept","application/json");
        headers.put("Content-Type", "application/json");
        JsonObject request = new JsonObject();
        request.addProperty("token", token);
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "login-google", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * The caller builds the whole registration body, and it is sent as its toString() JSON text
     * without any fields being added here.
     */
    public static void register(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "register-user", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Like register, the caller supplies the complete body, and no Authorization header is set.
     */
    public static void login(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "login-user", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * A POST built with the JsonRequest form that takes no body string, so only the token header
     * identifies whose profile comes back.
     */
    public static void getProfile(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "get-info", headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Uploads a file as multipart form data with PATCH, through the upload service rather than
     * JsonRequest. Success and server errors are routed back into the same Response and
     * ResponseError callbacks the other methods use, and any exception while building or
     * subscribing goes to localError.
     */
    public static void updateProfilePicture(
            Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError
            , Uri uri) {
        try {
            // The upload ID is the fixed string "profile-picture", and setMaxRetries(0) makes a
            // failed upload report at once instead of following the shared retryPolicy.
            MultipartUploadRequest request = new MultipartUploadRequest(context,
                    BASE_URL + "profile/profile-picture"
            ).setUploadID("profile-picture").setMethod("PATCH")
                    .addHeader("Accept", "application/json").addHeader("Content-Type", "multipart/form-data; boundary=<calculated when request is sent>")
                    .addHeader("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context)).setMaxRetries(0);

            // With a null uri no file part is added, but the request is still subscribed and sent.
            // uri.getPath() is handed over as a file path, so the uri needs a path the upload
            // service can open as a file.
            if (uri != null) {
                request.addFileToUpload(
                        uri.getPath(), "file");
            }

            // The context is cast to LifecycleOwner so the observer follows that lifecycle. A
            // context that is not a LifecycleOwner throws ClassCastException here, which the catch
            // below passes to localError.
            request.subscribe(context, (LifecycleOwner) context, new RequestObserverDelegate() {
                @Override
                public void onProgress(Context context, UploadInfo uploadInfo) {

                }

                @Override
                public void onSuccess(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                    // The whole response body is parsed as one JsonObject. A body that is not a
                    // JSON object throws inside this callback, not through onError.
                    onRespond.respond(new Gson().fromJson(serverResponse.getBodyString(), JsonObject.class));
                }

                @Override
                public void onError(Context context, UploadInfo uploadInfo, Throwable exception) {
                    // A failure with no server response (no network, a timeout, a cancel) goes to
                    // localError; an UploadError carries the server's answer.
                    if (!(exception instanceof UploadError)) {
                        localError.error(String.valueOf(exception.getMessage()));
                        return;
                    }
                    // The cast cannot fail because of the instanceof check above. The server's
                    // status code and body are wrapped in a RespondError with the fixed message
                    // "upload error".
                    UploadError err = (UploadError) exception;
                    onError.error(
                            new RespondError<>("upload error", err.getServerResponse().getCode(),
                                    new Gson().fromJson(err.getServerResponse().getBodyString(), JsonObject.class)
                            )
                    );
                }

                @Override
                public void onCompleted(Context context, UploadInfo uploadInfo) {

                }

                @Override
                public void onCompletedWhileNotObserving() {

                }
            });

        } catch (Exception exc) {
            // Catches failures that happen before the upload starts, such as a bad cast, and
            // reports only the exception message to localError.
            Log.e("AndroidUploadService", exc.getMessage(), exc);
            localError.error(exc.getMessage());
        }
    }


    /**
     * The caller builds the whole body and the token is always attached, so calling this with no
     * stored token sends whatever GetTokenID returns.
     */
    public static void editProfile(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "change-info", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * A POST with no body that asks for up to 50000 entries in one page, so the whole list arrives
     * as a single JsonArray and no paging is needed.
     */
    public static void getPlayList(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "watch-list?per_page=50000", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Same endpoint as getAllTaxonomy with "genres", but this call pins paging to page 1 with up
     * to 1000 entries.
     */
    public static void getGenres(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "get-all-categories/genres?per_page=1000&page=1", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Builds the same request as getAllRequests: the same URL, method, headers and callback types.
     */
    public static void getRequestsList(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "list-request", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Posts to "send-request" like sendNewRequest, but expects the reply parsed as a JsonObject,
     * where sendNewRequest takes it as a String.
     */
    public static void addRequest(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "send-request", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * A POST with no body; the token alone decides which plans come back, as a JsonArray.
     */
    public static void getPackages(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "plan-buy", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Same URL as getTextPlans, but this version always attaches the token header.
     */
    public static void getPackagesInfo(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "text-plan", headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * The caller supplies the purchase body and the token is always sent, so there must be a
     * logged-in user.
     */
    public static void buyPackage(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "buy", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Same pattern as buyPackage, posting the caller's JSON to a separate endpoint for single
     * titles.
     */
    public static void buyMovie(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject jsonObject) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "buy-movie", jsonObject.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * The numeric id goes into the path, so id 42 gives BASE_URL + "data-post/42". The token is
     * optional here, so logged-out users can fetch a post as well.
     */
    public static void getPostData(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, int id) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The Authorization header is added only when a token is stored, and is omitted entirely
        // otherwise.
        if (DataBaseTokenID.thereIsToken(context))
            headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "data-post/" + id, headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Tags its request "search" so repeated searches can be tracked in the queue under one name.
     * The token is optional.
     */
    public static void search(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError, String query) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (DataBaseTokenID.thereIsToken(context))
            headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        // Called with "search", the same tag the new request is built with, just before that
        // request is created.
        RequestQueueContainer.removeFromQueue(context, "search");
        // query is appended right after "get-posts", so the caller supplies the leading "?" and the
        // query string, already encoded.
        new JsonRequest<>("search", context, JsonRequest.GET, retryPolicy, BASE_URL + "get-posts" + query, headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * The caller builds the body naming what to add, and the token is always sent.
     */
    public static void addToWatchList(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject jsonObject) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "add-watch-list", jsonObject.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Anonymous GET with no token, with the reply parsed as one JsonObject.
     */
    public static void getHomeData(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "index", headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Chooses the endpoint from the page type and always expects a JsonArray reply.
     */
    public static void getDynamicUiData(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError, DynamicUiFragment.DynamicPage type) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String path = "";
        // MOVIES maps to "movie-new", SERIES to "serial-new", and every other value to
        // "p/android/index". A null type throws NullPointerException at this switch, because Java
        // switches on enums cannot take null.
        switch (type) {
            case MOVIES:
                path = "movie-new";
                break;
            case SERIES:
                path = "serial-new";
                break;
            default:
                path = PLATFORM + "index";
                break;
        }

        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + path, headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Anonymous GET whose JsonObject reply is handed unchanged to onRespond.
     */
    public static void getSearchResources(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "get-list-taxonomy", headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * The token is optional, so a comment can be posted with or without an Authorization header.
     */
    public static void postComment(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (DataBaseTokenID.thereIsToken(context))
            headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "send-comment", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * A POST with no body; the token picks the user whose comments come back as a JsonArray.
     */
    public static void getMyComments(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "list-comments", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * url is a relative path without its own query string, since "?" is appended directly. For
     * example, url "movie-new" and page 2 give BASE_URL + "movie-new?per_page=30&page=2".
     */
    public static void getMorePostWithUrl(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError, String url, int page) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + url + "?per_page=30&page=" + page, headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * data is one or more already-formed key=value pairs appended after "&". For example, page 3
     * with data "genre=5" gives BASE_URL + "get-posts?per_page=30&page=3&genre=5". The request is
     * tagged "get-posts", but unlike search this method does not clear that tag first.
     */
    public static void getMorePostWithType(
            Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError
            , String data, int page) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>("get-posts", context, JsonRequest.GET, retryPolicy, BASE_URL + "get-posts?per_page=30&page=" + page + "&" + data, headers,
                JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * A POST with no body that returns the titles tied to the token's user, as a JsonArray.
     */
    public static void getMyMedia(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "list-buy-movies", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Pages of 30 with is_stars=true fixed. Page 1 gives
     * "list-all-actors?per_page=30&is_stars=true&page=1".
     */
    public static void getActorsList(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError, int page) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "list-all-actors?per_page=30&is_stars=true&page=" + page, headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Unlike getActorsList, the reply is parsed as a JsonObject, and no per_page is sent.
     */
    public static void getDirectorList(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, int page) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "director?is_featured=true&page=" + page, headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * The search parameter is added only for a non-empty title and is percent-encoded, so "a b"
     * becomes "&search=a%20b" and "" adds nothing. A null title throws on length().
     */
    public static void getCollectionList(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError, int page, String post_title) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String searchParam = "";
        if (post_title.length() > 0) searchParam = "&search=" + Uri.encode(post_title);
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "list-all-collection?per_page=30&page=" + page + searchParam, headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Sends an empty header map with no Content-Type or token, and puts the id in the path, for
     * example "data-actor/7".
     */
    public static void getActorsData(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, int id) {
        HashMap<String, String> headers = new HashMap<>();
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "data-actor/" + id, headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Mirrors getActorsData for directors, with the id in the path and no headers.
     */
    public static void getDirectorData(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, int id) {
        HashMap<String, String> headers = new HashMap<>();
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "data-director/" + id, headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * No paging parameters are added, and the reply is expected as a JsonArray.
     */
    public static void getAllTaxonomy(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError, String categoryType) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // categoryType is one path segment, inserted without encoding, for example "genres" as
        // in getGenres.
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "get-all-categories/" + categoryType, headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Builds {"post_id": id, "type": "like"} when isLike is true and "dislike" otherwise, then
     * posts it with the token.
     */
    public static void likePost(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, int id, boolean isLike) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        JsonObject request = new JsonObject();
        request.addProperty("post_id", id);
        if (isLike)
            request.addProperty("type", "like");
        else request.addProperty("type", "dislike");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "like-post", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * A POST with no body that returns the token user's transactions as a JsonArray.
     */
    public static void getTransactions(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "list-transaction", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Expects one JsonObject, while getNotificationsList on its own endpoint expects a JsonArray.
     */
    public static void getNotifications(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "get-notification", headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    public static void getNotificationsList(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "list-notification", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * The id is sent twice, in the query string and as {"id": id} in the body, so the server can
     * read it from either place.
     */
    public static void readNotifications(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, int id) {
        HashMap<String, String> headers = new HashMap<>();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "read-notification?id=" + id, jsonObject.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * post_id and message go both into the JSON body and into the query string. In the query the
     * message is percent-encoded, so "bad link" becomes "bad%20link".
     */
    public static void linkReport(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, int postId, String issue) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("post_id", postId);
        jsonObject.addProperty("message", issue);
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "send-gozaresh?post_id=" + postId + "&message=" + Uri.encode(issue), jsonObject.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Posts {"plan_id": packageId, "code": code} with the token, and the JsonObject reply is
     * passed to onRespond.
     */
    public static void checkDiscountCode(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, int packageId, String code) {
        HashMap<String, String> headers = new HashMap<>();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("plan_id", packageId);
        jsonObject.addProperty("code", code);
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json ");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "check-discount", jsonObject.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Anonymous GET with no token, parsed as one JsonObject.
     */
    public static void getSeriesWeeklySchedule(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "broadcast", headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Same endpoint as addRequest, but String.class as the response type hands the reply body to
     * onRespond as text instead of parsed JSON.
     */
    public static void sendNewRequest(Context context, Response<String> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json ");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "send-request", request.toString(), headers, String.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * A POST with no body that returns the token user's requests as a JsonArray.
     */
    public static void getAllRequests(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "list-request", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Same shape as getAllRequests, aimed at the separate movie-request list.
     */
    public static void getAllRequestsVideos(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "list-movie-request", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * A POST with no body that returns the avatar choices as a JsonArray.
     */
    public static void getAvatarList(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "list-avatar", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * The body is an empty object "{}", and the chosen avatar travels only in the query string, as
     * in "set-avatar?id=3".
     */
    public static void setAvatar(Context context, Response<String> onRespond, ResponseError<JsonObject> onError, LocalError localError, int avatarId) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json ");
        JsonObject jsonObject = new JsonObject();
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "set-avatar?id=" + avatarId, jsonObject.toString(), headers, String.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Same pattern as setAvatar: an empty JSON body, the id in the query and a String reply.
     */
    public static void deleteRequest(Context context, Response<String> onRespond, ResponseError<JsonObject> onError, LocalError localError, int requestId) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json ");
        JsonObject object = new JsonObject();
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "remove-request?id=" + requestId, object.toString(), headers, String.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Same URL as getPackagesInfo but sends no token, so it can be called before login.
     */
    public static void getTextPlans(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "text-plan", headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Posts {"token": token} to BASE_URL + "p/android/set-firebase" with the user token in
     * Authorization. The reply is taken as a String.
     */
    public static void sendNewFirebaseToken(Context context, Response<String> onRespond, ResponseError<JsonObject> onError, LocalError localError, String token) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        headers.put("Content-Type", "application/json");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + PLATFORM + "set-firebase", jsonObject.toString(), headers, String.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Posts {"phone": phone, "type": type} with no Authorization header; both values are passed
     * through unchanged.
     */
    public static void sendVerifyCodeForLogin(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError,
                                              String phone, String type) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        JsonObject request = new JsonObject();
        request.addProperty("phone", phone);
        request.addProperty("type", type);
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "send-sms-phone", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Posts the phone and the received code together, with no Authorization header, so the
     * JsonObject reply is the only result of the check.
     */
    public static void verifyCode(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, String phone,
                                  String code) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        JsonObject request = new JsonObject();
        request.addProperty("phone", phone);
        request.addProperty("code", code);
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "verify-code", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * The one password argument is written to both "password" and "re-password", so the
     * confirmation always matches.
     */
    public static void forgetPassword(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError,
                                      String email, String code, String password) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        request.addProperty("code", code);
        request.addProperty("password", password);
        request.addProperty("re-password", password);
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "change-password-email", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * The caller builds the body naming the episode, and the token is always sent.
     */
    public static void seenPostEpisode(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "see-series", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * The only request not built on BASE_URL: the URL comes from the "api.scanner" system
     * property, or the built-in default when that property is unset.
     */
    public static void qrScan(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError, JsonObject request) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, System.getProperty("api.scanner", "https://scanner-host.example/api/scanner"), request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Anonymous GET on "get-mazmon", with the reply parsed as a JsonArray.
     */
    public static void getMazmoon(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "get-mazmon", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Sends only {"email": email}; forgetPassword then sends that same email key along with a code
     * and the new password.
     */
    public static void sendForgetPasswordEmail(Context context, Response<JsonObject> onRespond,
                                               ResponseError<JsonObject> onError, LocalError localError, String email) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "send-sms-email", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * The post type is fixed in the query string, and the result is a JsonArray.
     */
    public static void getYoutube(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "list-all-post-type?post-type=youtube_film_filmjzb", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Same endpoint as getYoutube with a different fixed post-type value.
     */
    public static void getBlogger(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "list-all-post-type?post-type=bloger_video", headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Sends no Content-Type, and the token only when one is stored.
     */
    public static void getDailyPost(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError, LocalError localError) {
        HashMap<String, String> headers = new HashMap<>();
        if (DataBaseTokenID.thereIsToken(context))
            headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "daily-post", headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * Posts {"device_type": "android", "post_id": postId}. The token is optional, so visits are
     * recorded for logged-out users too.
     */
    public static void seenPost(Context context, Response<JsonObject> onRespond, ResponseError<JsonObject> onError,
                                LocalError localError, int postId) {
        HashMap<String, String> headers = new HashMap<>();
        if (DataBaseTokenID.thereIsToken(context))
            headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        JsonObject request = new JsonObject();
        request.addProperty("device_type", "android");
        request.addProperty("post_id", postId);
        new JsonRequest<>(null, context, JsonRequest.POST, retryPolicy, BASE_URL + "track-visit", request.toString(), headers, JsonObject.class, JsonObject.class, onRespond, onError, localError);
    }


    /**
     * Only the page number is sent, for example "?page=2", so the server sets the page size. The
     * token is optional.
     */
    public static void getMoreComments(Context context, Response<JsonArray> onRespond, ResponseError<JsonObject> onError, LocalError localError, int page) {
        HashMap<String, String> headers = new HashMap<>();
        if (DataBaseTokenID.thereIsToken(context))
            headers.put("Authorization", "Bearer " + DataBaseTokenID.GetTokenID(context));
        new JsonRequest<>(null, context, JsonRequest.GET, retryPolicy, BASE_URL + "list-all-valuable-comments?page=" + page, headers, JsonArray.class, JsonObject.class, onRespond, onError, localError);
    }

    /**
     * One server choice: address is copied into BASE_URL by nextAddress. client and clientP are
     * stored here but never read in this class.
     */
    public static class Address {
        public String address;
        public String client;
        public String clientP;

        /**
         * Stores the three strings as given, without checking them, so a null or missing-slash
         * address is only noticed once requests are built from it.
         */
        public Address(String address, String client, String clientP) {
            this.address = address;
            this.client = client;
            this.clientP = clientP;
        }
    }
}
