/*
 * Downloads update files over HTTP into the public Downloads/apks folder, resuming a partial
 * download where it can. downloadFile asks for the content length, then checks a finished file and
 * a hash-named ".part" file, named by getDestDownloadPathAndFilenames, against it. From that check
 * it skips the download, appends to the part file with a Range request, or downloads from scratch,
 * and finally renames the part file to the finished name. Small helpers fetch a URL into a stream
 * or a UTF-8 string, and send a POST body returning only the HTTP status.
 */
package com.zendazo.remoteupdate;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ResumingDownloader
{
    private static final String TAG = "ResumingDownloader";


    /**
     * Returns the finished file when renaming succeeds, or else the part file. Any exception is
     * logged and rethrown after the streams and connection are closed, and a partial ".part" file
     * is left on disk so a later call can resume it.
     */
    static File downloadFile(
            final String sUrl, final Context context
    )
            throws Exception
    {
        UpdateLogger logger = UpdateLogger.getInstance();
        logger.d(TAG, "downloadFile");

        File destFile= null;
        HttpURLConnection ucon = null;
        FileOutputStream output = null;
        InputStream input = null;

        try
        {
            URL fileUrl= new URL(sUrl);

            ucon = (HttpURLConnection) fileUrl.openConnection();
            // Only a read timeout is set on this connection; the connect timeout stays at the
            // platform default.
            ucon.setReadTimeout(15000);


            DownloadFilenames filenames= getDestDownloadPathAndFilenames(
                    fileUrl,
                    context
            );

            boolean doTheDownload = true;
            boolean isAppendMode = false;
            long existingFileLength = 0;

            // Asking for the length opens the connection. The value is -1 when the server sends no
            // usable Content-Length, and the file comparisons below then never match.
            int downloadSize = ucon.getContentLength();
            logger.d(TAG, "downloadFile->downloadSize:"+downloadSize);

            if( filenames.finishedFile.exists() )
            {
                // A finished file of the right size is reused without any network transfer; one of
                // another size is deleted so it gets downloaded again.
                if( filenames.finishedFile.length() == downloadSize )
                {
                    destFile = filenames.finishedFile;
                    doTheDownload = false;
                } else {
                    filenames.finishedFile.delete();
                }
            }

            if( doTheDownload )
            {
                if( filenames.partFile.exists() )
                {
                    long existingFileLength1 = filenames.partFile.length();
                    // A part file that already has the full length is not fetched again and is
                    // only renamed below. One that is longer is overwritten from byte 0. An empty
                    // one also falls through with append mode off.
                    if( existingFileLength1 == downloadSize )
                    {
                        doTheDownload = false;
                        existingFileLength = existingFileLength1;
                    }
                    else if( existingFileLength1 > downloadSize )
                    {
                        isAppendMode = false;
                    }
                    else if( existingFileLength1 > 0 )
                    {
                        isAppendMode = true;
                        existingFileLength = existingFileLength1;
                    }
                }
                else
                    isAppendMode = false;
            }

            if( doTheDownload )
            {
                logger.d(TAG, "downloadFile->doTheDownload");
                if( isAppendMode )
                {
                    logger.d(TAG, "downloadFile->append");
                    // A request header cannot be added once a connection is open, and
                    // getContentLength already opened it, so a new connection carries the Range
                    // header.
                    ucon.disconnect();
                    ucon = (HttpURLConnection) fileUrl.openConnection();
                    ucon.setRequestProperty("Range", "bytes=" + Long.toString(existingFileLength) + "-");

                    int responseCode = ucon.getResponseCode();
                    boolean isRangeRequestSupported = false;
                    if (responseCode == HttpURLConnection.HTTP_PARTIAL)
                        isRangeRequestSupported = true;

                    // Example: a 4000-byte part of a 10000-byte file sends "bytes=4000-". A 206
                    // reply appends the remaining 6000 bytes. A 200 reply sends the whole body, so
                    // the file is overwritten instead of appended to.
                    isAppendMode = isAppendMode && isRangeRequestSupported;
                }


                input = new BufferedInputStream(ucon.getInputStream());
                output = new FileOutputStream(filenames.partFile, isAppendMode);

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) > 0)
                    output.write(data, 0, count);

                // The streams are closed and nulled here so the finally block does not close them
                // a second time.
                output.flush();
                output.close();
                output = null;


                input.close();
                input = null;
            }

            // a complete part file (downloaded now or found complete) is moved to its final name
            if( destFile == null )
            {
                // renameTo can fail, for example when the target cannot be replaced; the part file
                // is then returned so the caller still gets the complete data.
                if (filenames.partFile.renameTo(filenames.finishedFile)) {
                    logger.d(TAG, "downloadFile->done");
                    destFile = filenames.finishedFile;
                } else {
                    destFile = filenames.partFile;
                }
            }
        }
        catch (Exception ex)
        {
            logger.e(TAG, "Exception", ex);
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            if( output != null )
            {
                output.flush();
                output.close();
                output = null;
            }
            if( input != null )
            {
                input.close();
                input = null;
            }
            if( ucon != null)
            {
                ucon.disconnect();
                ucon = null;
            }
        }

        return destFile;
    }

    /**
     * Holds the two target paths computed for one URL.
     */
    static class DownloadFilenames
    {
        DownloadFilenames( Context ctx )
        {
            context= ctx;
        }



        Context context;
        File partFile;
        File finishedFile;
    }


    /**
     * The finished file takes the last URL path segment, for example "app.apk". The part file is
     * the SHA-256 of the whole URL as 64 hex characters plus ".part", so different URLs do not
     * share a partial file. If hashing throws, the part file becomes "app.apk.part". The mkdirs
     * result is not checked.
     */
    private static DownloadFilenames getDestDownloadPathAndFilenames(
            URL urlToDownloadFile,
            Context context
    )
    {
        File downloadFile= new File(urlToDownloadFile.getPath());
        String fileName = downloadFile.getName(); // filename.apk
        String finalMd5SumSubName = fileName;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(urlToDownloadFile.toString().getBytes());
            finalMd5SumSubName= bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String partFileName = finalMd5SumSubName + ".part";


        File publicFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File updateFolder = new File(publicFolder, "apks");
        if( !updateFolder.exists() )
            updateFolder.mkdirs();


        DownloadFilenames filenames= new DownloadFilenames( context );
        filenames.partFile = new File(updateFolder, partFileName);
        filenames.finishedFile = new File(updateFolder, fileName);

        return filenames;
    }


    /**
     * Two lowercase hex characters per byte, high nibble first: byte 0xAB gives v=171, 171>>>4=10
     * → 'a', 171&0x0F=11 → 'b'.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Copies the whole response body to out, asking intermediate caches not to serve a stored
     * copy. The caller keeps ownership of out: it is only flushed, never closed.
     */
    public static void downloadToStream( String http_url, OutputStream out, boolean lowTimeouts ) throws Exception
    {
        HttpURLConnection ucon = null;
        InputStream input = null;

        try
        {
            URL fileUrl= new URL(http_url);

            ucon = (HttpURLConnection) fileUrl.openConnection();
            ucon.setRequestProperty("Cache-Control", "no-cache, no-store");
            ucon.setRequestProperty("Pragma", "no-cache");

            // Without lowTimeouts the connection keeps the platform default timeouts.
            if( lowTimeouts )
            {
                ucon.setConnectTimeout(5000);
				ucon.setReadTimeout(5000);
            }

            ucon.connect();

            int downloadSize = ucon.getContentLength();

            // unknown length (-1) also uses the full buffer
            if( downloadSize <= 0 || downloadSize > 1024 )
                downloadSize = 1024;


            input = new BufferedInputStream(ucon.getInputStream());

            byte data[] = new byte[downloadSize];
            int count;
            while ((count = input.read(data)) > 0)
                out.write(data, 0, count);
        }
        finally
        {
            if( out != null )
                out.flush();
            if( input != null )
                input.close();
            if( ucon != null)
                ucon.disconnect();
        }
    }


    /**
     * Decodes the body as UTF-8. Closing a ByteArrayOutputStream does nothing, so the finally
     * block only mirrors the other helpers.
     */
    public static String downloadToString( String http_url,  boolean lowTimeouts ) throws Exception
    {
        ByteArrayOutputStream out = null;
        try
        {
            out = new ByteArrayOutputStream();
            downloadToStream( http_url, out, lowTimeouts );
            return out.toString("UTF-8");
        }
        finally
        {
            if( out != null )
                out.close();
        }
    }



    /**
     * Sends postData with the given Content-Type and returns the status code, using 5-second
     * connect and read timeouts. The response body is never read. getBytes uses the platform
     * default charset.
     */
    static int sendHttpPostData(String http_url, String postData, String contentTyp) throws Exception
    {
        HttpURLConnection conn =  null;
        OutputStream os = null;
        int responseCode = 0;

        try
        {
            URL urlToRequest = new URL(http_url);
            conn = (HttpURLConnection) urlToRequest.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentTyp);


            os = conn.getOutputStream();
            os.write(postData.getBytes());

            // Reading the status code sends the request and waits for the reply, so errors from
            // the server surface here.
            responseCode = conn.getResponseCode();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            if( os != null )
            {
                os.flush();
                os.close();
                os = null;
            }
            if( conn != null)
            {
                conn.disconnect();
                conn = null;
            }
        }

        return responseCode;
    }

}
