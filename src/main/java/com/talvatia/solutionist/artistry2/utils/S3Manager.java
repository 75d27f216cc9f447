/*
 * Connects the app to an S3 bucket as the signed-in user and then uploads, downloads and deletes
 * files under that user's folder. The setup method runs on a background task. It reads the region
 * from the identity pool id and uses the ID token's issuer as the login key to get Cognito
 * credentials. It builds an S3 client and transfer utility, checks that the bucket can be listed,
 * and only then stores them in the shared instance and sets the ready flag. Each file operation
 * returns null or false until setup has succeeded.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoJWTParser;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class S3Manager {

    /**
     * Holder class: the instance is created only when getInstance first touches this class, and
     * the JVM's class initialisation makes that creation happen once.
     */
    private static class Singleton {
        private static final S3Manager INSTANCE = new S3Manager();
    }

    public static S3Manager getInstance() {
        return Singleton.INSTANCE;
    }

    private AsyncTask<Void, Void, Boolean> setupTask;
    private AmazonS3Client s3Client;
    private TransferUtility transferUtility;
    private String bucketName;
    private String bucketPath;
    /**
     * Set to true only at the end of a successful setup; every file operation checks it first.
     */
    private boolean isReady;
    private Listener listener;

    private S3Manager() {

    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Cancels any setup task still held from an earlier call, then starts a new one. The listener
     * receives the result on the main thread after the work finishes.
     */
    public void setup(final Context context, String idToken, final Listener listener){
        if(setupTask != null){
            setupTask.cancel(true);
            setupTask = null;
        }
        setupTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }
            @Override
            protected Boolean doInBackground(Void... preExecuteResult) {


                Context ctx = context.getApplicationContext();
                String region_identityPoolId  = context.getString(R.string.identity_pool_id);
                // The pool id has the form "region:id", so the text before the first colon names
                // the region. For example, "eu-west-1:abc" selects eu-west-1. An id with no colon
                // fails setup.
                int region_identityPoolId_indexOf = region_identityPoolId.indexOf(':');

                if(region_identityPoolId_indexOf == -1){
                    return false;
                }

                Regions region = Regions.fromName(region_identityPoolId.substring(0,
                        region_identityPoolId_indexOf));

                String issuer, sub;
                try {
                    JSONObject jsonObject = CognitoJWTParser.getPayload(idToken);
                    Log.v("BUCK","payload : " + jsonObject.toString(4));
                    // JSONObject.get throws JSONException when a claim is missing, so a token
                    // without "iss" or "sub" ends in the catch below and returns false.
                    issuer = jsonObject.get("iss").toString();
                    sub = jsonObject.get("sub").toString();

                    int at = issuer.indexOf("://");
                    if(at != -1){
                        at+=3;
                        issuer = issuer.substring(at);
                    }

                }catch(JSONException e) {
                    System.out.println(e);
                    return false;
                }

                if(issuer == null){
                    return false;
                }
                if(sub == null){
                    return false;
                }

                CognitoCachingCredentialsProvider credentialsProvider;
                String cognitoEndpoint = ConnectActivity.getCognitoEndpoint(ctx);
                if (TextUtils.isEmpty(cognitoEndpoint)) {
                    credentialsProvider = new CognitoCachingCredentialsProvider
                            (ctx, region_identityPoolId, region);
                } else {
                    // Cognito Identity at the address of the setting, asked as the region's
                    // endpoint would be
                    AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(
                            new AnonymousAWSCredentials(), new ClientConfiguration());
                    identityClient.setRegion(Region.getRegion(region));
                    identityClient.setEndpoint(cognitoEndpoint);
                    credentialsProvider = new CognitoCachingCredentialsProvider
                            (ctx, null, region_identityPoolId, null, null, identityClient, null);
                }

                Map<String, String> logins = new HashMap<String, String>();

                // Maps the issuer to the raw ID token so the provider can trade the token for an
                // identity and temporary credentials.
                logins.put(issuer,
                        idToken);


                credentialsProvider.setLogins(logins);


                try{

                    // Calling this now makes the provider contact Cognito, so a rejected token or
                    // an unreachable endpoint throws here and setup returns false before any field
                    // is set.
                    credentialsProvider.getCredentials();
                    String s3Endpoint = ConnectActivity.getS3Endpoint(ctx);
                    ClientConfiguration s3Configuration = new ClientConfiguration();
                    if (!TextUtils.isEmpty(s3Endpoint)) {
                        // An S3-compatible server is signed the S3 (V2) way: V4 sends every upload
                        // aws-chunked, which such servers may keep as the object's bytes.
                        s3Configuration.setSignerOverride("S3SignerType");
                    }
                    // The client asks the provider, which renews the credentials before they expire.
                    AmazonS3Client s3 = new AmazonS3Client(credentialsProvider, s3Configuration);
                    // The region is set before the endpoint because setRegion picks the region's
                    // default endpoint, and a configured endpoint must replace it.
                    s3.setRegion(com.amazonaws.regions.Region.getRegion(region));
                    if (!TextUtils.isEmpty(s3Endpoint)) {
                        s3.setEndpoint(s3Endpoint);
                    }
                    TransferUtility transferUtility = TransferUtility.builder()
                            .s3Client(s3)
                            .context(ctx)
                            .build();

                    String bucket = context.getString(R.string.bucket_name);
                    // Every key the manager uses sits under this prefix, so each Cognito identity
                    // works in its own folder. For example, an upload of "a.png" goes to
                    // "uploads/<identityId>/a.png".
                    String bucketPath = "uploads/" + credentialsProvider.getIdentityId();
                    Log.v("BUCK","bucketPath : " + bucketPath);
                    Log.v("BUCK","sub : " + sub );



                    // verifies access to the bucket before marking the manager ready
                    s3.listObjects(bucket);
                    // The results go to the shared instance, not to an enclosing this, so any
                    // caller of getInstance sees the configured client.
                    S3Manager s3Manager = S3Manager.getInstance();
                    s3Manager.s3Client=s3;
                    s3Manager.transferUtility = transferUtility;
                    s3Manager.setupTask = null;
                    s3Manager.bucketName = bucket;
                    s3Manager.bucketPath = bucketPath;
                    s3Manager.isReady = true;
                    s3Manager.listener = listener;
                }catch(Exception e){
                    Log.e("SIGN",e.toString(),e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(listener != null){
                    // The result is never null here, because every path in doInBackground returns
                    // true or false.
                    listener.setupDidFinish(result.booleanValue());
                }
            }
        };
        setupTask.execute();
    }

    /**
     * Deletes synchronously on the calling thread. It returns false when the manager is not ready
     * or when the request throws for any reason.
     */
    public boolean deleteFileFromS3(String fileName) {
        boolean result = false;
        if(isReady == false){
            return false;
        }
        try {
            DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest(this.bucketName, this.bucketPath + "/" + fileName);
            s3Client.deleteObject(deleteObjectRequest);
            result = true;
        }
        catch (Exception e) {
            return false;
        }
        return result;
    }

    /**
     * Starts an upload with a private ACL, which the transfer utility then runs. It returns null
     * when the manager is not ready or the local file does not exist; otherwise the observer
     * reports progress and state.
     */
    public TransferObserver uploadFileToS3(File targetFile, String fileName){

        TransferObserver observer = null;
        if(!isReady){
            Log.v("USER", "isNotReady");
            return observer;
        }
        if(targetFile.exists()) {
            Log.v("USER", "1");
            String key = this.bucketPath + "/" + fileName;
            Log.v("USER", "2");
            CannedAccessControlList cannedAccessControlList = CannedAccessControlList.Private;
            Log.v("USER", "3");
            observer = transferUtility.upload(this.bucketName, key, targetFile, cannedAccessControlList);
            Log.v("USER", "4");
        }else {
            Log.v("USER", "File not exist");
        }
        return observer;
    }

    /**
     * Unlike upload, this does not check the local file; targetFile is where the downloaded object
     * is written. It returns null only when the manager is not ready.
     */
    public TransferObserver downloadFileFromS3(File targetFile, String fileName){

        TransferObserver observer = null;
        Log.v("DN","this.isReady : " + this.isReady);
        if(!isReady){
            return observer;
        }
        String key = this.bucketPath + "/" + fileName;
        observer = transferUtility.download(this.bucketName, key, targetFile);
        return observer;
    }

    /**
     * Callback for setup. The result is true only when credentials were obtained and the bucket
     * listing succeeded.
     */
    public interface Listener{
        public void setupDidFinish(boolean result);
    }

}
