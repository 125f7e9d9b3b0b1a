package com.welvotro.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.welvotro.CancelledException;
import com.welvotro.card.PushMessage;
import com.welvotro.util.DirectoryUtils;
import com.welvotro.util.FileVerifier;
import com.welvotro.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class FileDownloader
{
    DownloadHandler handler = null;
    public boolean cancelled = false;

    private Bundle savedSizes;

    public FileDownloader(Context context, PushMessage message, Bundle bundle, ProgressListener listener, int downloadType)
    {
        this.cancelled = false;
        savedSizes = bundle;
        this.handler = new DownloadHandler(this, context.getMainLooper(), listener);
        this.handler.sendEmptyMessageDelayed(0, 2000L);

        int downloadTry = 0;

        int returnCode = 0;

        while (ready)
        {
            if (this.cancelled)
            {
                this.handler.removeCallbacksAndMessages(null);
                listener.onStateChanged(1);
                return;
            }

            if (message.sortOrder == 0)
            {
                if (listener != null)
                {
                    cancelled = true;
                    WelvotroDownload.downloadTasks.remove(message);

                    this.handler.removeCallbacksAndMessages(null);
                    listener.onStateChanged(2);
                }
                return;
            }

            if (downloadTry >= 3)
            {

                if (listener != null)
                {
                    cancelled = true;
                    WelvotroDownload.downloadTasks.remove(message);

                    this.handler.removeCallbacksAndMessages(null);
                    listener.onStateChanged(2);
                }
                return;
            }

            returnCode = downloadFile(context, listener, message);
            message.sortOrder = message.sortOrder - 1;
            if (returnCode == -1)
            {
                (new StringBuilder(strings[24])).append(message.sortOrder).toString();
                try
                {
                    Thread.sleep(3000L);
                }
                catch (InterruptedException e)
                {
                }
            }else if (returnCode == 0)
            {
                (new StringBuilder(strings[22])).append(message.sortOrder).toString();
                try
                {
                    Thread.sleep(3000L);
                }
                catch (InterruptedException e)
                {
                }
            }else if (returnCode == 1)
            {
                this.handler.removeCallbacksAndMessages(null);
                cancelled = true;
                return;
            }
            else if (returnCode == 2)
            {
                (new StringBuilder(strings[23])).append(message.sortOrder).toString();
                downloadTry++;
            }

            else if (-3 == returnCode)
            {
                cancelled = true;
                WelvotroDownload.downloadTasks.remove(message);

                this.handler.removeCallbacksAndMessages(null);
                listener.onStateChanged(3);
                return;
            }
            else
            {
                cancelled = true;
                WelvotroDownload.downloadTasks.remove(message);

                this.handler.removeCallbacksAndMessages(null);
                listener.onStateChanged(2);
                return;
            }

        }

        this.handler.removeCallbacksAndMessages(null);
        cancelled = true;
        listener.onStateChanged(1);
    }

    private static int estimateProgressUnits(long size)
    {
        int sizeUnit = 10485760;

        long max = (5 * sizeUnit);
        int step = 50;
        int progressScale = 10;

        double progressCalced;
        long times = (size / sizeUnit);
        if (times < 1)
        {
            progressCalced = progressScale;

        }else if (size > max)
        {
            progressCalced = step;

        }else
        {
            progressCalced = times * progressScale;

        }
        return (int)(progressCalced * 1.1);
    }

    private int downloadFile(Context context, ProgressListener downloadListener, PushMessage message)
    {
        int failed = -2;
        String filePath = "";
        String fileName = "";

        final String expectedMd5 = message.getTitle();
        final String downloadTargetAddress = message.getImageUrl();



        if (message.isSimpleType())
        {

            if (StorageUtils.isExternalStorageAvailable())
            {
                final String directory = DirectoryUtils.formatPath(Environment.getExternalStorageDirectory().getAbsolutePath()) + DirectoryUtils.getAppDirectoryName(context) + strings[11];
                if (!new File(directory).isDirectory())
                {
                    DirectoryUtils.createDirectories(context);
                }

                filePath = directory + File.separator;
            }

            fileName = message.messageId + strings[4];

        }  else if (message.isFileType())
        {

            if (StorageUtils.isExternalStorageAvailable())
            {
                final String directory = DirectoryUtils.formatPath(Environment.getExternalStorageDirectory().getAbsolutePath()) + DirectoryUtils.getAppDirectoryName(context) + strings[3];
                if (!new File(directory).isDirectory())
                {
                    DirectoryUtils.createDirectories(context);
                }
                filePath = directory + "";
            }
            fileName = message.messageId;
        }

        if (TextUtils.isEmpty(downloadTargetAddress) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName))
        {

            (new StringBuilder(strings[2])).append(downloadTargetAddress).append(strings[8]).append(filePath)
                    .append(strings[1]).append(fileName).toString();
            return failed;
        }
        else
        {

            (new StringBuilder(strings[5])).append(downloadTargetAddress).append(strings[7]).append(filePath)
                    .append(strings[15]).append(fileName).toString();

            File outputFileObject = new File(filePath);
            if (!outputFileObject.isDirectory())
            {
                outputFileObject.mkdirs();
            }

            HttpResponse response;
            long totalBytesRead = savedSizes.getLong(downloadTargetAddress, -1L);

            if (totalBytesRead <= 0L)
            {
                HttpEntity entity = null;
                FileOutputStream fileWriter = null;
                InputStream contentInputStream = null;
                BufferedInputStream httpBufferedReader = null;
                BufferedOutputStream outWriter = null;

                totalBytesRead = 0;
                File localFile = new File(filePath, fileName);

                if (localFile.exists() && localFile.length() > 0)
                {
                    if (localFile.length() > 0)
                    {
                        final HttpGet getRequest = buildGetRequest(downloadTargetAddress, -1L);
                        final DefaultHttpClient client = createHttpClient();
                        int result = -2;
                        try
                        {
                            final long contentLength = getContentLength(client.execute(getRequest));
                            if (localFile.length() == contentLength && FileVerifier.verify(expectedMd5, localFile))
                            {
                                if (downloadListener != null)
                                {
                                    downloadListener.onFileDone(localFile.getAbsolutePath(), true);
                                }
                                result = 1;
                            }
                            else
                            {
                                (new StringBuilder(strings[6])).append(localFile.length()).append(strings[9]).append(contentLength).toString();
                                result = !localFile.delete() ? -2 : 2;
                            }
                        }
                        catch (ClientProtocolException e)
                        {
                        }
                        catch (IOException e)
                        {
                            result = -1;
                        }
                        catch (CancelledException e)
                        {
                        }

                        return result;
                    }

                    return failed;

                } else
                {
                    final HttpGet getRequest = buildGetRequest(downloadTargetAddress, -1L);
                    final DefaultHttpClient client = createHttpClient();
                    try
                    {
                        response = client.execute(getRequest);
                        if (response == null)
                        {
                            return 0;
                        }

                        final int responseCode = (response.getStatusLine()).getStatusCode();
                        if (responseCode == HttpStatus.SC_OK)
                        {

                            entity = response.getEntity();
                            if (entity.isStreaming())
                            {
                                final long contentLength = getContentLength(response);
                                totalBytesRead = 0L;
                                savedSizes.putLong(downloadTargetAddress, contentLength);
                                message.sortOrder = estimateProgressUnits(contentLength);

                                contentInputStream = entity.getContent();
                                if (contentInputStream != null)
                                {
                                    httpBufferedReader = new BufferedInputStream(contentInputStream);
                                    localFile.delete();
                                    localFile.createNewFile();
                                    fileWriter = new FileOutputStream(localFile);
                                    outWriter = new BufferedOutputStream(fileWriter);
                                    byte[] fileBuffer = new byte[1024];
                                    while (true)
                                    {

                                        final int fileBytesRead = httpBufferedReader.read(fileBuffer);
                                        if (fileBytesRead == -1)
                                        {
                                            break;
                                        }

                                        if (this.cancelled)
                                        {
                                            throw new CancelledException(strings[12]);
                                        }

                                        outWriter.write(fileBuffer, 0, fileBytesRead);
                                        totalBytesRead += fileBytesRead;

                                        this.downloadedBytes = totalBytesRead;
                                        this.totalBytes = contentLength;
                                    }

                                    outWriter.flush();
                                    if (localFile != null && localFile.length() == contentLength && FileVerifier.verify(expectedMd5, localFile))
                                    {
                                        savedSizes.remove(downloadTargetAddress);

                                        if (downloadListener != null)
                                        {
                                            downloadListener.onFileDone(localFile.getAbsolutePath(), false);
                                        }
                                        return 1;
                                    }

                                    if (!localFile.delete())
                                    {
                                        return failed;
                                    }

                                    return 2;
                                }

                                return 0;

                            } else
                            {
                                return failed;
                            }

                        } else if (responseCode == HttpStatus.SC_NOT_FOUND)
                        {
                            (new StringBuilder(strings[14])).append(downloadTargetAddress).toString();
                            return -3;
                        }
                        else
                        {
                            (new StringBuilder(strings[10])).append(responseCode).toString();
                            return failed;

                        }

                    }
                    catch (NumberFormatException e)
                    {
                        return failed;

                    }
                    catch (ClientProtocolException e)
                    {
                        return failed;

                    }
                    catch (IllegalStateException e)
                    {
                        return failed;

                    }
                    catch (FileNotFoundException e)
                    {
                        return failed;

                    }
                    catch (IOException e)
                    {
                        return -1;

                    }
                    catch (CancelledException e)
                    {
                        return failed;

                    }
                    finally
                    {
                        closeQuietly(contentInputStream, httpBufferedReader, fileWriter, outWriter, entity);
                    }
                }

            } else
            {
                File localFile = new File(filePath, fileName);
                long downloadOffset;
                if (localFile.exists())
                {
                    downloadOffset = localFile.length();
                } else
                {
                    downloadOffset = 0;
                    try
                    {
                        localFile.createNewFile();
                    }
                    catch (IOException e)
                    {
                        return failed;
                    }
                }

                (new StringBuilder(strings[13])).append(downloadOffset).toString();

                if (message.sortOrder == -1)
                {
                    message.sortOrder = estimateProgressUnits(totalBytesRead);
                }

                final HttpGet getRequest = buildGetRequest(downloadTargetAddress, downloadOffset);
                final DefaultHttpClient client = createHttpClient();

                HttpEntity entity = null;
                FileOutputStream fileWriter = null;
                InputStream contentInputStream = null;
                BufferedInputStream httpBufferedReader = null;
                BufferedOutputStream outWriter = null;

                try
                {
                    response = client.execute(getRequest);
                    if (response == null)
                    {
                        return 0;
                    }

                    final int responseCode = (response.getStatusLine()).getStatusCode();
                    if (responseCode != HttpStatus.SC_OK && responseCode != HttpStatus.SC_PARTIAL_CONTENT)
                    {
                        if (responseCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE)
                        {
                            savedSizes.remove(downloadTargetAddress);
                            localFile.delete();
                            return 0;

                        } else if (responseCode == HttpStatus.SC_NOT_FOUND)
                        {
                            (new StringBuilder(strings[14])).append(downloadTargetAddress).toString();
                            return -3;
                        }
                        else
                        {

                            (new StringBuilder(strings[10])).append(responseCode).toString();
                            return failed;

                        }

                    } else
                    {
                        entity = response.getEntity();
                        if (entity.isStreaming())
                        {
                            if ((getContentLength(response) + downloadOffset) != totalBytesRead)
                            {
                                savedSizes.remove(downloadTargetAddress);
                                localFile.delete();
                                return 0;
                            }

                            contentInputStream = entity.getContent();
                            if (contentInputStream != null)
                            {
                                httpBufferedReader = new BufferedInputStream(contentInputStream);
                                fileWriter = new FileOutputStream(localFile, true);
                                outWriter = new BufferedOutputStream(fileWriter);
                                int fileBytesRead;
                                byte[] fileBuffer = new byte[1024];
                                while (true)
                                {
                                    fileBytesRead = httpBufferedReader.read(fileBuffer);
                                    if (fileBytesRead == -1)
                                    {
                                        break;
                                    }

                                    if (this.cancelled)
                                    {
                                        throw new CancelledException(strings[12]);
                                    }

                                    outWriter.write(fileBuffer, 0, fileBytesRead);
                                    downloadOffset += fileBytesRead;

                                    this.downloadedBytes = downloadOffset;
                                    this.totalBytes = totalBytesRead;

                                }

                                outWriter.flush();
                                if (localFile != null && localFile.length() == totalBytesRead && FileVerifier.verify(expectedMd5, localFile))
                                {
                                    savedSizes.remove(downloadTargetAddress);

                                    if (downloadListener != null)
                                    {
                                        downloadListener.onFileDone(localFile.getAbsolutePath(), false);
                                    }
                                    return 1;
                                }

                                if (!localFile.delete())
                                {
                                    return failed;

                                }

                                return 2;
                            }

                            return 0;
                        } else
                        {
                            return failed;
                        }

                    }
                }
                catch (NumberFormatException e)
                {
                    return failed;

                }
                catch (ClientProtocolException e)
                {
                    return failed;

                }
                catch (IllegalStateException e)
                {
                    return failed;

                }
                catch (FileNotFoundException e)
                {
                    return failed;

                }
                catch (IOException e)
                {
                    return -1;

                }
                catch (CancelledException e)
                {
                    return failed;

                }
                finally
                {
                    closeQuietly(contentInputStream, httpBufferedReader, fileWriter, outWriter, entity);
                }
            }
        }
    }

    long downloadedBytes = 0L;
    long totalBytes = 0L;

    private static final String[] strings;
    public static boolean ready;
    static
    {
        final String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        ready = true;
    }

    // XOR with a repeating five-value key
    private static String decode(String value)
    {
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 32;
                break;
            case 1:
                key = 1;
                break;
            case 2:
                key = 41;
                break;
            case 3:
                key = 100;
                break;
            default:
                key = 21;
                break;
            }
            chars[index] = (char) (key ^ chars[index]);
        }
        return new String(chars).intern();
    }

    private static long getContentLength(HttpResponse response) throws CancelledException
    {
        final Header header = response.getFirstHeader(strings[26]);
        // the header's name is a hidden string; left blank, none is found and the length is unknown
        long result = header == null ? 0 : Long.valueOf(header.getValue());
        if (result <= 0)
        {
            throw new CancelledException(strings[25]);
        }
        return result;
    }

    private static HttpGet buildGetRequest(String url, long offset)
    {
        final HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader(strings[18], strings[21]);
        httpGet.addHeader(strings[20], strings[17]);
        if (offset >= 0L)
        {
            httpGet.addHeader(strings[19], (new StringBuilder(strings[16])).append(offset).append("").toString());
        }
        return httpGet;
    }

    private static DefaultHttpClient createHttpClient()
    {
        final HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, strings[0]);

        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        return new DefaultHttpClient(params);
    }

    private static void closeQuietly(InputStream contentInputStream, BufferedInputStream buffInStream,
                                     FileOutputStream fileWriter, BufferedOutputStream outWriter, HttpEntity entity)
    {
        if (outWriter != null)
        {
            try
            {
                outWriter.close();
            }
            catch (IOException e)
            {
            }
        }

        if (fileWriter != null)
        {
            try
            {
                fileWriter.close();
            }
            catch (IOException e)
            {
            }
        }

        if (buffInStream != null)
        {
            try
            {
                buffInStream.close();
            }
            catch (IOException e)
            {
            }
        }

        if (contentInputStream != null)
        {
            try
            {
                contentInputStream.close();
            }
            catch (IOException e)
            {
            }

        }

        if (entity != null)
        {
            try
            {
                entity.consumeContent();
            }
            catch (IOException e)
            {
            }
        }

    }
    
    public static boolean isTerminal(int state)
    {
        return 2 == state || 3 == state;
    }

}
