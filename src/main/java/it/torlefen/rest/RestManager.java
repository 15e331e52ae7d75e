/*
 * Talks to a remote cocktail table over HTTP with Spring's RestTemplate and Jackson, and copies
 * fetched rows into the local database through AABDatabaseManager. The constructor reads the
 * server URL and, for a super user, a password from shared preferences; every request then gets a
 * fresh template whose interceptors add the auth headers. Reads go through selectCocktails, which
 * appends a filter query to the URL and turns the response DTO into RemoteCocktail objects. Writes
 * either POST a new cocktail or PUT one to url/id, and approve and like re-read the stored row and
 * PUT it back with a few fields changed.
 */
package it.torlefen.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import it.torlefen.database.AABDatabaseManager;
import it.torlefen.dto.RemoteCocktailDTO;
import it.torlefen.model.RemoteCocktail;
import it.torlefen.util.UserEmailFetcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestManager {


    private static final String TAG = "RestDatabase";

    /**
     * Default endpoint, used when the preferences have no SERVER_URL value.
     */
    private static final String URL = "https://cocktails.example/php-api/auth.php/cocktails_users";

    /**
     * Stays null unless SUPER_USER is true; while null, requests carry no AUTH_PW header.
     */
    private String password;
    private final String url;
    private final Context context;

    /**
     * Preferences are read once here, so later changes to SERVER_URL or the super-user settings
     * reach only RestManager instances created afterwards.
     */
    public RestManager(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
        boolean superUser = prefs.getBoolean("SUPER_USER", false);
        url = prefs.getString("SERVER_URL", URL);

        if (superUser) {
            password = prefs.getString("SUPER_USER_PASSWORD", null);
        }
    }

    private RestTemplate getRestTemplate() {
        return getRestTemplate(null);
    }

    /**
     * Builds a new template on every call. AUTH_USER is always sent, AUTH_PW only with a password,
     * and AUTH_EMAIL and AUTH_COCKTAIL_ID only when a cocktail is given, its id sent as text
     * through String.valueOf.
     */
    private RestTemplate getRestTemplate(RemoteCocktail remoteCocktail) {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();

        interceptors.add(new HeaderRequestInterceptor("AUTH_USER", "CocktailTwist"));

        if (password != null) {

            interceptors.add(new HeaderRequestInterceptor("AUTH_PW", password));
        }

        if (remoteCocktail != null) {

            interceptors.add(new HeaderRequestInterceptor("AUTH_EMAIL", remoteCocktail.getEmail()));
            interceptors.add(new HeaderRequestInterceptor("AUTH_COCKTAIL_ID", String.valueOf(remoteCocktail.getId())));

        }

        restTemplate.setInterceptors(interceptors);

        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());

        return restTemplate;
    }

    /**
     * The filter string is appended to url as is, so it must begin with "?" and gets no URL
     * encoding; for example "?filter[]=id,eq,7" requests url followed by ?filter[]=id,eq,7.
     */
    private ArrayList<RemoteCocktail> selectCocktails(String filterOrLimit){
        RestTemplate restTemplate = getRestTemplate();

        RemoteCocktailDTO remoteCocktailDTO = restTemplate.getForObject(url + filterOrLimit, RemoteCocktailDTO.class);

        return remoteCocktailDTO.buildRemoteCocktail();
    }

    /**
     * Marks the cocktail with status 1 and sends it as an update. A missing or empty email is
     * filled from the stored hashed email first; if none is stored, nothing is sent and null is
     * returned.
     */
    public Long deleteCocktail(RemoteCocktail remoteCocktail) {
        remoteCocktail.setStatus(1);
        if (remoteCocktail.getEmail() == null || remoteCocktail.getEmail().isEmpty()) {
            String email = UserEmailFetcher.getSharedEmailSHA(context);

            if (email == null) {

                return null;
            }

            remoteCocktail.setEmail(email);
        }

        return putCocktail(remoteCocktail);
    }

    /**
     * Fetches the cocktails whose email equals the user's stored hashed email and saves them
     * locally. A database failure is only logged and the fetched list is still returned; a missing
     * email or any other failure returns null.
     */
    public ArrayList<RemoteCocktail> selectMyCocktailAndInsert() {
        try {

            Log.d(TAG, "selectMyCocktailAndInsert");

            String email = UserEmailFetcher.getSharedEmailSHA(context);

            if (email == null) {

                return null;
            }

            String limit = "?filter[]=email,eq," + email;

            ArrayList<RemoteCocktail> result = selectCocktails(limit);

            if (result != null && !result.isEmpty()) {
                Log.d(TAG, "result size: " + result.size());

                AABDatabaseManager dbManager = new AABDatabaseManager(context);
                try {
                    long insert = dbManager.insertMyCocktailOnline(result);
                    Log.d(TAG, insert + " Cocktails added ");
                } catch (Exception e) {
                    Log.e(TAG, "ERROR selectMyCocktailAndInsert:: " + e.getMessage());
                }
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Without force, downloads only visible cocktails inserted after the last online date stored
     * locally; with force, or when that date equals the epoch, downloads every approved and
     * visible cocktail. Either way the query ends with "&order=insertdate&page=1,50", so one call
     * sends a single page request. Saving errors are logged and the list is still returned;
     * request errors return null.
     */
    public ArrayList<RemoteCocktail> selectCocktailAndInsert(boolean force) {
        try {
            Log.d(TAG, "selectCocktailAndInsert");

            AABDatabaseManager dbManager = new AABDatabaseManager(context);
            Date onlineDate = dbManager.getLastOnlineDate();

            String limit = "";

            if (force || onlineDate.equals(new Date(0))) {

                Log.d(TAG, "selectCocktailAndInsert:: first Download");

                limit = "?filter[]=approved,eq,1&filter[]=visible,eq,1";

            } else {
                //DOWNLOAD ONLY NEW...
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALY);
                // The date goes into the filter as text in the pattern "yyyy-MM-dd HH:mm:ss",
                // formatted in the device's default time zone.
                String onlineSdf = sdf.format(onlineDate);

                limit = "?filter[]=visible,eq,1&filter[]=insertdate,gt," + onlineSdf;

            }

            limit = limit + "&order=insertdate&page=1,50";

            ArrayList<RemoteCocktail> result = selectCocktails(limit);

            if (result != null && !result.isEmpty()) {

                Log.d(TAG, "result size: " + result.size());

                try {
                    long insert = dbManager.insertOnlineCocktail(result);
                    Log.d(TAG, insert + " Cocktail added");
                } catch (Exception e) {
                    Log.e(TAG, "ERROR selectCocktailAndInsert:: " + e.getMessage());
                }

            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Fetches cocktails whose approved field is 0 and saves them through the same local insert as
     * online downloads; returns null on a request error.
     */
    public ArrayList<RemoteCocktail> selectCocktailToApprove() {
        try {
            Log.d(TAG, "selectCocktailToApprove");

            AABDatabaseManager dbManager = new AABDatabaseManager(context);

            String limit = "";

            limit = "?filter[]=approved,eq,0";

            limit = limit + "&order=insertdate&page=1,50";

            ArrayList<RemoteCocktail> result = selectCocktails(limit);

            if (result != null && !result.isEmpty()) {

                Log.d(TAG, "result size: " + result.size());

                try {
                    long insert = dbManager.insertOnlineCocktail(result);
                    Log.d(TAG, insert + " Cocktail added");
                } catch (Exception e) {
                    Log.e(TAG, "ERROR selectCocktailToApprove:: " + e.getMessage());
                }

            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    private Long postCocktail(RemoteCocktail remoteCocktail) {

        Log.d(TAG, "init postCocktail :: " + remoteCocktail);

        // The AUTH_COCKTAIL_ID header is built before the id is cleared, so it carries the
        // caller's id while the posted body has none; the response body is returned as the new id.
        RestTemplate restTemplate = getRestTemplate(remoteCocktail);

        remoteCocktail.setId(null);

        return restTemplate.postForObject(url, remoteCocktail, Long.class);
    }

    private Long putCocktail(RemoteCocktail remoteCocktail) {
        // Any update clears the approval flag, so deleteCocktail and sentCocktail both send
        // approved 0.
        remoteCocktail.setApproved(0);// Aggiornato rimuovo l'approvazione

        Log.d(TAG, "init putCocktail :: " + remoteCocktail);

        RestTemplate restTemplate = getRestTemplate(remoteCocktail);

        Long id = null;

        try {
            ResponseEntity<Long> response = restTemplate.exchange(
                    url + "/" + remoteCocktail.getId(),
                    HttpMethod.PUT,
                    new HttpEntity<>(remoteCocktail),
                    Long.class);

            id = response.getBody();

        } catch (Exception e) {
            Log.e(TAG, "ERROR putCocktail:: ", e);
            return null;
        }
        // A non-negative response body counts as success, and the cocktail's own id is returned
        // rather than the body.
        if (id >= 0) {
            return remoteCocktail.getId();
        }
        return null;
    }

    /**
     * Looks the cocktail up by name and email; if no match comes back it is posted as new,
     * otherwise it takes the stored id and is put only when it differs from the stored row.
     * Approved and status are set to 0 before that comparison. Returns -1 when the stored row
     * already matches. Request errors here are not caught and reach the caller.
     */
    public Long sentCocktail(RemoteCocktail remoteCocktail) {
        Long id = -1L;

        RestTemplate restTemplate = getRestTemplate(remoteCocktail);

        String limit = "?filter[]=name,eq,{name}&filter[]=email,eq,{email}";

        // The URI template expands {name} and {email} and encodes them, so spaces and other
        // reserved characters in a name reach the server escaped.
        ArrayList<RemoteCocktail> result = restTemplate.getForObject(UriComponentsBuilder.fromUriString(url + limit).encode()
                .buildAndExpand(remoteCocktail.getName(), remoteCocktail.getEmail()).toUri(), RemoteCocktailDTO.class).buildRemoteCocktail();

        remoteCocktail.setApproved(0);
        remoteCocktail.setStatus(0);

        if (result == null || result.isEmpty() || result.get(0) == null) {
            //POST
            id = postCocktail(remoteCocktail);
            Log.i(TAG, "Post Cocktail :: " + id);

        } else {
            //PUT Update only if not equals!!!...
            RemoteCocktail updateCocktail = result.get(0);

            // Copying the stored id first means the ids match in the equality check, and the
            // update targets the stored row.
            remoteCocktail.setId(updateCocktail.getId());

            if (!updateCocktail.equals(remoteCocktail)) {
                id = putCocktail(remoteCocktail);
                Log.i(TAG, "Put Cocktail :: " + id);
            }
        }
        return id;
    }

    /**
     * Re-reads the stored row by id, sets approved and visible to 1, clears insertdate and PUTs
     * that row back, so other fields keep their stored values rather than the caller's. Returns
     * the caller's id on a non-negative response, and null when the row is missing or any step
     * fails.
     */
    public Long approveCocktail(RemoteCocktail remoteCocktail) {

        Log.d(TAG, "init approveCocktail :: " + remoteCocktail);

        RestTemplate restTemplate = getRestTemplate(remoteCocktail);

        Long id = -1L;
        try {

            ArrayList<RemoteCocktail> result = selectCocktails("?filter[]=id,eq," + remoteCocktail.getId());

            if (result == null || result.isEmpty()) {

                return null;
            }

            RemoteCocktail storedCocktail = result.get(0);

            storedCocktail.setInsertdate(null);

            storedCocktail.setApproved(1);
            storedCocktail.setVisible(1);

            ResponseEntity<Long> response = restTemplate.exchange(
                    url + "/" + remoteCocktail.getId(),
                    HttpMethod.PUT,
                    new HttpEntity<>(storedCocktail),
                    Long.class);

            id = response.getBody();

        } catch (Exception e) {
            Log.e(TAG, "ERROR approveCocktail:: ", e);
            return null;
        }

        if (id >= 0) {
            return remoteCocktail.getId();
        }

        return null;
    }

    /**
     * Adjusts the stored rank by one: a null rank counts as 0, a like adds 1 and an unlike
     * subtracts 1 but never goes below 0, so rank 0 stays 0 on unlike and a null rank becomes 1 on
     * like. The stored row is PUT back with insertdate cleared, and the result follows the same
     * rules as approveCocktail.
     */
    public Long putLike(RemoteCocktail remoteCocktail, boolean isLike) {

        Log.d(TAG, "init putLike :: " + remoteCocktail);

        RestTemplate restTemplate = getRestTemplate(remoteCocktail);

        Long id = -1L;
        try {

            ArrayList<RemoteCocktail> result = selectCocktails("?filter[]=id,eq," + remoteCocktail.getId());

            if (result == null || result.isEmpty()) {

                return null;
            }

            RemoteCocktail storedCocktail = result.get(0);

            Integer rank = storedCocktail.getRank();

            storedCocktail.setInsertdate(null);

            if (rank == null) {
                rank = 0;
            }

            if (isLike) {
                rank++;
            } else {
                if (rank > 0) {
                    rank--;
                }
            }

            storedCocktail.setRank(rank);

            ResponseEntity<Long> response = restTemplate.exchange(
                    url + "/" + remoteCocktail.getId(),
                    HttpMethod.PUT,
                    new HttpEntity<>(storedCocktail),
                    Long.class);

            id = response.getBody();

        } catch (Exception e) {
            Log.e(TAG, "ERROR putLike:: ", e);
            return null;
        }

        if (id >= 0) {
            return remoteCocktail.getId();
        }

        return null;
    }
}
