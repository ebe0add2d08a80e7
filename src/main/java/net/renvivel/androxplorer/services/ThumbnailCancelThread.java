/*
 * Waits about 5 seconds, then cancels the pending MediaStore thumbnail request with requestId, for
 * videos or for images as useVideo selects; any failure is ignored.
 */
package net.renvivel.androxplorer.services;

import android.content.Context;
import android.provider.MediaStore;

class ThumbnailCancelThread extends Thread
{
  private final boolean useVideo;
  private final Context context;
  private final long requestId;

  ThumbnailCancelThread(boolean useVideo, Context context, long requestId)
  {
    this.useVideo = useVideo;
    this.context = context;
    this.requestId = requestId;
  }

  @Override
  public void run() {
    try {
      // An interrupt only cuts the wait short; the cancel still runs.
      sleep(5000L);
    } catch (InterruptedException e) {
    }
    try {
      if (useVideo)
        MediaStore.Video.Thumbnails.cancelThumbnailRequest(this.context.getContentResolver(), this.requestId);
      else
        MediaStore.Images.Thumbnails.cancelThumbnailRequest(this.context.getContentResolver(), this.requestId);
    }
    catch (Exception e)
    {
    }
  }
}
