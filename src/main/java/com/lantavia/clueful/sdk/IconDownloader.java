/*
 * A background thread fetches app icons by signature and hands the decoded bitmaps to an
 * AppInfoManager. enqueue pushes requests to the front of a bounded queue and notifies the worker.
 * run repeatedly takes the newest request, downloads it outside the lock, reports the result
 * through onIconLoaded and then removes it. The thread ends when onIconLoaded asks it to or when a
 * minute passes with no work, and it then clears the shared instance. initOptions must run before
 * start, because it allocates the buffers and clears the stopped flag that run checks.
 */
package com.lantavia.clueful.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bd.android.shared.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

final class IconDownloader extends Thread
{
    /**
     * Cleared by run when the thread stops, so that getInstance builds a fresh thread, since a
     * finished Thread cannot be started again.
     */
    static IconDownloader instance=null;
    
    /**
     * Tried in order; the first host that accepts a connection serves the request.
     */
    private static final String[] HOSTS=new String[]
    {
        "icons.example", "icons.example", "hq.icons.example", "b01.hq.icons.example"
    };
    
    ByteArrayBuffer buffer=null;
    byte[] readBuffer=null;
    //for decode optimization
    BitmapFactory.Options decodeOptions=null;
    
    /**
     * Starts true, so run exits at once unless initOptions has been called; run sets it when the
     * thread decides to end.
     */
    private volatile boolean stopped=true;
    AppInfoManager cache=null;
    private List queue=null;
    
    private IconDownloader(AppInfoManager c)
    {
        super();
        
        setName("CluefulIconDownloader");
        
        cache=c;
        queue=new LinkedList();              
    }
    
    public static IconDownloader getInstance(AppInfoManager c)
    {
        if (instance==null)
        {
            instance=new IconDownloader(c);
        }
        
        return instance;
    }
    
    protected final void initOptions()
    {
        // Both are 8 KB: readBuffer sets the chunk size per read, and buffer grows as needed to
        // hold the whole response.
        buffer=new ByteArrayBuffer(8*1024);
        readBuffer=new byte[8*1024];
        decodeOptions=new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds=false;        
        // A sample size of 1 decodes at full resolution.
        decodeOptions.inSampleSize=1;
        decodeOptions.inInputShareable=false;
        decodeOptions.inPurgeable=true;
        decodeOptions.inScaled=true;
        
        stopped=false;
    }
    
    protected final synchronized boolean isRunning()
    {
        return !stopped;
    }
    
    protected final synchronized void enqueue(AppRecord request)
    {
        try
        {
            // Requests already cached or already queued, compared by equals, are ignored. New
            // requests go to the front and the queue keeps at most 50, so with 50 queued, adding
            // one makes 51 and the oldest entry, at index 50, is dropped.
            if (cache.getCachedEntry(request)==null && queue.indexOf(request)==-1)
            {
                //insert at top            
                queue.add(0,request);
                
                //resize to maximum 50 elements
                int j=queue.size();
                while (j>50) queue.remove(--j);
    
                // Wakes run from its wait(60000), so the request is handled without delay.
                notify();
            }
        }
        catch (Throwable e)
        {
             ErrorReporter.logError(e.toString());
        }
    }
    
    private Bitmap download(AppRecord request) throws IOException
    {
        Bitmap bitmap=null;
        // Without a signature there is nothing to fetch, and null is returned.
        if (request==null || request.signature==null) return bitmap;
                
        URLConnection con=null;
        
        String id=request.signature;
        
        //connect
        for (int i=0;i<HOSTS.length;++i)
        {
            try
            {
                // The signature is passed as the id query parameter.
                final URL url=new URL("http://"+HOSTS[i]+"/katastif/manager?__method=get&service=clueful-android&id="+id);
                
                con=url.openConnection();
                System.out.println("Apelez : "+con.getURL().toString());
                con.connect();
            }
            catch (Exception ex)
            {
                System.out.println("Err : "+ex);
                con=null;
            }
            
            if (con!=null) break;
        }
        
        if (con==null) return null;
        
        //download icon
        BufferedInputStream stream=new BufferedInputStream(con.getInputStream());
        buffer.clear();
        
        int nr=0;
        int sl=0;
        
        try
        {
            // Reads until the end of the stream and counts the total bytes in sl, so decoding
            // covers exactly the downloaded data.
            while ((nr=stream.read(readBuffer))>=0)
            {
                buffer.append(readBuffer,0,nr);
                sl+=nr;
            }
        }
        finally
        {
            // An IOException while reading propagates to run, which drops the request.
            stream.close();
        }
            
        //decode        
        try
        {
            // A decode failure yields null, which is still reported to onIconLoaded.
            bitmap=BitmapFactory.decodeByteArray(buffer.toByteArray(),0,sl,decodeOptions);
        }
        catch (Exception ex)
        {
            bitmap=null;
        }

        return bitmap;
    }
    
    @Override
    public final void run()
    {
        AppRecord request=null;
        while (!stopped)
        {
            // Only the queue access is locked, so enqueue can add requests while a download is in
            // progress.
            synchronized (this)
            {
                int count=queue.size();
                if (count>0)
                {
                    //first is the most recent
                    request=(AppRecord)queue.get(0);
                }
            }

            if (request!=null)
            {
                Bitmap result=null;
                try
                {
                    result=download(request);
                    try
                    {
                        // The return value of onIconLoaded decides whether the thread ends after
                        // this request.
                        stopped=cache.onIconLoaded(request,result);// return true if decided to die
                    }
                    catch (Exception e)
                    {
                        ErrorReporter.logError(e.toString());
                    }
                }
                catch (IOException ex)
                {
                    // failed download is dropped
                }
            }

            synchronized (this)
            {
                // remove last attempt
                if (request!=null) queue.remove(request);
                
                // wait until there's something to do
                while (!stopped && queue.size()==0)
                {
                    try
                    {

                        wait(60000); // 1 minute
                    }
                    catch (InterruptedException ex)
                    {
                    }
                    
                    if (queue.size()==0) stopped=true;//no new requests after a minute decides to die
                }
                
                if (stopped)
                {
                    instance=null;
                }
            }
        }

        // Releases the queued requests and the buffers once the loop has ended.
        queue.clear();
        
        //if died release resources
        if (buffer!=null)
        {
            buffer.clear();
            buffer=null;
        }
        
        readBuffer=null;
        decodeOptions=null;
    }
}
