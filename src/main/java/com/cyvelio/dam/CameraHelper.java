/*
 * Camera and recording-file utilities for the camera classes. It picks a preview or video size
 * close to a target and opens or looks up cameras by facing. It builds timestamped output paths
 * under public Pictures or Movies subfolders and lists saved recordings with their location and
 * date metadata. It also finishes saved recordings: it rebuilds a fragment from its side file,
 * moves or copies it into the Movies folder and reports the result to a sensor class through
 * SaveFinished.
 */
package com.cyvelio.dam;

import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CameraHelper {
  /**
   * Type codes for the path helpers below. Folder selection treats any value other than
   * MEDIA_TYPE_IMAGE as video, but the file-name helpers return null for anything other than these
   * two.
   */
  public static final int MEDIA_TYPE_IMAGE = 1;
  public static final int MEDIA_TYPE_VIDEO = 2;

  // clang-format off
  public static Camera.Size getOptimalVideoSize(List<Camera.Size> preferredSizes, List<Camera.Size> supportedSizes, int w, int h) {
    // Allowed gap between a candidate's width/height ratio and the target's.
    final double ASPECT_TOLERANCE = .1;
    double targetRatio = (double) w / h;

    // candidates come from the preferred list when given, but must still be supported
    List<Camera.Size> sizes = supportedSizes;
    if (preferredSizes != null) {
      sizes = preferredSizes;
    }

    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;

    // First pass keeps only sizes within the aspect tolerance and picks the supported one whose
    // height is closest to h. For w=1280, h=720 (ratio 1.78), a 640x480 size (1.33) is skipped,
    // 1920x1080 gives a difference of 360 and 1280x720 gives 0, so 1280x720 wins.
    for (Camera.Size size : sizes) {
      double ratio = (double) size.width / size.height;
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
      if (Math.abs(size.height - h) < minDiff) {
        if (supportedSizes.contains(size)) {
          optimalSize = size;
          minDiff = Math.abs(size.height - h);
        }
      }
    }

    // When no size matches the aspect ratio, the second pass ignores the ratio and takes the
    // supported size with the closest height.
    if (optimalSize == null) {
      minDiff = Double.MAX_VALUE;
      for (Camera.Size size : sizes) {
        if (Math.abs(size.height - h) < minDiff) {
          if (supportedSizes.contains(size)) {
            optimalSize = size;
            minDiff = Math.abs(size.height - h);
          }
        }
      }
    }
    // Null only when no candidate appears in supportedSizes.
    return optimalSize;
  }
  // clang-format on

  public static Camera getDefaultCameraInstance() {
    // With no index, Camera.open opens the first back-facing camera and returns null on a device
    // that has none.
    return Camera.open();
  }

  public static Camera getDefaultBackFacingCameraInstance() {
    return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
  }

  public static Camera getDefaultFrontFacingCameraInstance() {
    return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
  }

  public static int getDefaultBackFacingCameraID() {
    return getDefaultCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
  }

  public static int getDefaultFrontFacingCameraID() {
    return getDefaultCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
  }

  /**
   * Scans cameras in index order and opens the first one with the requested facing. It returns
   * null when none matches.
   */
  private static Camera getDefaultCamera(int facing) {
    int cameraCount = Camera.getNumberOfCameras();
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    for (int i = 0; i < cameraCount; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == facing) {
        return Camera.open(i);
      }
    }

    return null;
  }

  /**
   * Same scan as getDefaultCamera, but it returns the index without opening the camera.
   */
  private static int getDefaultCameraId(int facing) {
    int cameraCount = Camera.getNumberOfCameras();
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    for (int i = 0; i < cameraCount; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == facing) {
        return i;
      }
    }

    return -1; // No camera found
  }

  /**
   * Any entry in the recordings folder counts, whatever its extension.
   */
  public static boolean hasAvailableLogs() {
    boolean isSDPresent =
        Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    if (!isSDPresent) return false;

    File mediaStorageDir =
        new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
            "MagicEarthRecordings");
    if (mediaStorageDir.exists() && mediaStorageDir.isDirectory()) {
      String[] files = mediaStorageDir.list();
      return files != null && files.length > 0;
    }

    return false;
  }

  // clang-format off
  public static String getAvailableLogs() {
    // Returns one "path|location|date|" group for each readable .mp4 in the recordings folder, all
    // joined into one string. Missing location or date fields become "N". It returns an empty
    // string when storage is unmounted or the folder is absent.
    boolean isSDPresent =
        Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    if (!isSDPresent) return "";

    File mediaStorageDir =
        new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
            "MagicEarthRecordings");
    if (!mediaStorageDir.exists()) return "";

    List<String> All_Video_Url = new ArrayList<String>();
    // From API 26 the folder is listed with java.nio, and older versions fall back to a
    // FilenameFilter. Both keep only names ending in .mp4, in any letter case.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      try (DirectoryStream<java.nio.file.Path> stream = Files.newDirectoryStream(mediaStorageDir.toPath()))
      {
        for (java.nio.file.Path entry: stream)
        {
          String path = entry.toString();
          if (path.toLowerCase().endsWith(".mp4"))
          {
            All_Video_Url.add(path);
          }
        }
      }
      catch (Exception ex)
      {
        Log.e("REC", "Listing recordings failed", ex);
      }
    }
    else
    {
      String root_sd = mediaStorageDir.getAbsolutePath();
      File video_list_root = new File(root_sd);

      FilenameFilter video_filefilter = new FilenameFilter() {
        public boolean accept(File dir, String filename) {
          return filename.toLowerCase().endsWith(".mp4");
        }
      };

      File[] filelist = video_list_root.listFiles(video_filefilter);
      System.out.println("Videos found: ");
      if (filelist.length > 0)
      {
        for (int i = 0; i < filelist.length; i++) {
          String full_name = filelist[i].getPath();
          All_Video_Url.add(full_name);
        }
      }
    }

    String recorded_videos = "";

    // Each file is opened with MediaMetadataRetriever. A file that fails to open or parse is left
    // out of the result entirely.
    for (String vforvideo : All_Video_Url) {

      MediaMetadataRetriever retriever = new MediaMetadataRetriever();
      try {
        retriever.setDataSource(vforvideo);
        String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        if (location == null)
          location = new String("N");
        String metadataDate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        String dt;
        if (metadataDate == null) {
          dt = new String("N");
        }
        else
        {
          // Spaces are removed before parsing. A date with no 'T' separator cannot be read as the
          // expected pattern.
          metadataDate = metadataDate.replace(" ", "");
          // In that case the file's last-modified time, formatted in the device time zone, is used
          // instead.
          if (metadataDate.indexOf('T') < 0) {
            Date videoTime = new Date(new File(vforvideo).lastModified());
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            dt = df.format(videoTime);
          } else {
            SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
            SimpleDateFormat requiredFormatUTC = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH);
            requiredFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The metadata date is read as UTC, and parse stops after the seconds field, ignoring
            // any trailing text. It is then written back in the same pattern in the device's
            // default time zone.
            Date dtUTC = requiredFormat.parse(metadataDate);
            requiredFormatUTC.setTimeZone(TimeZone.getDefault());
            dt = requiredFormatUTC.format(dtUTC);
          }
        }

        // The group is appended only after both fields are resolved, so a failure part way through
        // adds nothing for this file.
        recorded_videos += vforvideo;
        recorded_videos += "|";
        recorded_videos += location;
        recorded_videos += "|";
        recorded_videos += dt;
        recorded_videos += "|";
        System.out.println(vforvideo);


      } catch (Exception ex) {

      } finally {
        // The retriever is released for every file, even one that failed, and any error from
        // release is ignored.
        try { retriever.release(); } catch (Exception ex) { }
      }
    }
    return recorded_videos;
  }
  // clang-format on

  public static File getOutputMediaFile(int type) {
    // To be safe, you should check that the SDCard is mounted
    // using Environment.getExternalStorageState() before doing this.
    boolean isSDPresent =
        Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    // Returns a File for a new "IMG_" or "VID_" name, stamped to the second, in the matching
    // folder, creating the folder if needed. The file itself is not created. It returns null if
    // storage is unmounted, the folder cannot be made or the type is unknown.
    if (!isSDPresent) return null;

    File mediaStorageDir = null;
    if (type == MEDIA_TYPE_IMAGE) {
      mediaStorageDir =
          new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              "MagicEarthPictures");
    } else {
      mediaStorageDir =
          new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
              "MagicEarthRecordings");
    }

    // This location works best if you want the created images to be shared
    // between applications and persist after your app has been uninstalled.
    if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs();

    // Create the storage directory if it does not exist
    if (!mediaStorageDir.exists()) {
      // The second mkdirs attempt decides failure. A folder that still does not exist afterwards
      // makes the method return null.
      if (!mediaStorageDir.mkdirs()) {
        Log.d("CameraSample", "failed to create directory");
        return null;
      }
    }

    // Create a media file name
    String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    // Timestamps go down to the second, so two calls within the same second produce the same name.
    File mediaFile;
    if (type == MEDIA_TYPE_IMAGE) {
      mediaFile =
          new File(
              mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    } else if (type == MEDIA_TYPE_VIDEO) {
      mediaFile =
          new File(
              mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
    } else {
      return null;
    }

    return mediaFile;
  }

  /**
   * Returns the folder path with a trailing separator, so callers can append a bare file name. It
   * returns null if storage is unmounted or the folder cannot be created.
   */
  public static String getMediaOutputPath(int type) {
    boolean isSDPresent =
        Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    if (!isSDPresent) return null;

    File mediaStorageDir = null;
    if (type == MEDIA_TYPE_IMAGE) {
      mediaStorageDir =
          new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              "MagicEarthPictures");
    } else {
      mediaStorageDir =
          new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
              "MagicEarthRecordings");
    }

    // This location works best if you want the created images to be shared
    // between applications and persist after your app has been uninstalled.
    if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs();

    // Create the storage directory if it does not exist
    if (!mediaStorageDir.exists()) {
      if (!mediaStorageDir.mkdirs()) {
        Log.d("CameraSample", "failed to create directory");
        return null;
      }
    }

    return mediaStorageDir.getPath() + File.separator;
  }

  /**
   * Same checks as getOutputMediaFile, but it returns the path as a String, and its timestamp
   * pattern has no dashes between the date and time fields.
   */
  public static String getOutputMediaFilePath(int type) {
    // To be safe, you should check that the SDCard is mounted
    // using Environment.getExternalStorageState() before doing this.
    boolean isSDPresent =
        Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    if (!isSDPresent) return null;

    File mediaStorageDir = null;
    if (type == MEDIA_TYPE_IMAGE) {
      mediaStorageDir =
          new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              "MagicEarthPictures");
    } else {
      mediaStorageDir =
          new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
              "MagicEarthRecordings");
    }

    // This location works best if you want the created images to be shared
    // between applications and persist after your app has been uninstalled.
    if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs();

    // Create the storage directory if it does not exist
    if (!mediaStorageDir.exists()) {
      if (!mediaStorageDir.mkdirs()) {
        Log.d("CameraSample", "failed to create directory");
        return null;
      }
    }

    // Create a media file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    String mediaFile;
    if (type == MEDIA_TYPE_IMAGE) {
      mediaFile =
          new String(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    } else if (type == MEDIA_TYPE_VIDEO) {
      mediaFile =
          new String(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
    } else {
      return null;
    }

    return mediaFile;
  }

  /**
   * Moves src to dst, or copies it when the move is not possible. After a successful rename src no
   * longer exists. After a copy src is left in place and dst is overwritten.
   */
  public static void copyMovieFile(File src, File dst) throws IOException {
    try {
      // renameTo returning false or throwing both fall through to the byte copy.
      if (src.renameTo(dst)) return; // done (same volume and target IN allowed folder)
    } catch (Exception ex) {
      // trying alternative approach (copy)
    }
    FileInputStream inStream = new FileInputStream(src);
    try {
      FileOutputStream outStream = new FileOutputStream(dst);
      try {
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        long size = inChannel.size();
        long position = 0;
        long transferred = 1;
        // transferTo may move fewer bytes than asked, so the copy repeats from the new position.
        // It stops when a call transfers nothing, so it cannot spin forever on a channel that
        // stalls.
        while (position < size && transferred > 0) {
          transferred = inChannel.transferTo(position, size - position, outChannel);
          position += transferred;
        }
      } finally {
        outStream.close();
      }
    } finally {
      inStream.close();
    }
  }

  /**
   * Strips the text from the last dot onward: "clip.part.mp4" becomes "clip.part". A name with no
   * dot is returned whole.
   */
  private static String getBaseName(String fileName) {
    int index = fileName.lastIndexOf('.');
    if (index == -1) return fileName;
    return fileName.substring(0, index);
  }

  /**
   * Finishes one recording and always reports to CameraSensor.SaveFinished exactly once. The
   * report carries the gallery path on success, or an empty string when the recording is missing
   * or any step throws.
   */
  public static void moveRecordingToGallery(
      String recordingPath, MovieEncoder.IEncoderStatusListener encoderStatusListener) {
    try {
      File recording = new File(recordingPath);
      if (recording.exists()) {
        // try reconstruct original file
        String tmpRecordingPath = getBaseName(recordingPath) + ".tmp";
        // The side file shares the recording's path with a .tmp extension: "/x/trip_fragment.mp4"
        // pairs with "/x/trip_fragment.tmp".
        File tmpFile = new File(tmpRecordingPath);
        if (tmpFile.exists()) {
          MovieEncoderNativeDataOutputStream fileOut =
              new MovieEncoderNativeDataOutputStream(new FileOutputStream(recording, true));

          try {
            // Size taken before anything is appended, so it records where the original fragment
            // data ends.
            int lastFragmentSize = (int) recording.length();

            RandomAccessFile f = new RandomAccessFile(tmpFile, "r");
            byte[] b;
            try {
              b = new byte[(int) f.length()];
              f.readFully(b);
            } finally {
              f.close();
            }

            // Order of the appended data: the side file's bytes, then the original fragment
            // length, then the character 'B' as an int.
            fileOut.writeBytes(b);
            fileOut.writeInt(lastFragmentSize);
            fileOut.writeInt('B');
            fileOut.flush();
          } finally {
            fileOut.close();
          }

          // The side file is deleted only after the stream closed without throwing.
          tmpFile.delete();
        }
        // copy file to Gallery
        // clang-format off
        String movieName = getBaseName(recording.getName());
        // The numbers are the lengths of the suffixes: "_loopRecording" is 14 characters and
        // "_fragment" is 9. "trip_loopRecording" becomes "trip". The cut is always taken from the
        // end of the name.
        if (movieName.contains("_loopRecording")) {
          movieName = movieName.substring(0, movieName.length() - 14);
        } else if (movieName.contains("_fragment")) {
          movieName = movieName.substring(0, movieName.length() - 9);
        }
        // clang-format on
        String targetFileName = movieName + ".mp4";
        String newFileName = getMediaOutputPath(MEDIA_TYPE_VIDEO) + targetFileName;

        File newFile = new File(newFileName);
        if (!newFile.getParentFile().exists()) newFile.getParentFile().mkdirs();

        // A failure here is only logged. The copy below still runs and throws if dst cannot be
        // opened.
        if (!newFile.createNewFile()) {
          System.out.println("[DASHCAM] FAiled to create gallery file: " + newFile.getPath());
        }
        if (!recording.canRead()) {
          System.out.println("[DASHCAM] CANNOT READ FILE!!! ");
        }
        if (!newFile.canWrite()) {
          System.out.println("[DASHCAM] CANNOT WRITE FILE!!! ");
        }

        // If the rename succeeds, the recording file leaves its original folder.
        CameraHelper.copyMovieFile(recording, newFile);
        String targetMoviePath = newFile.getPath();
        if (targetMoviePath != null) CameraSensor.SaveFinished(targetMoviePath);
        else CameraSensor.SaveFinished(new String(""));

        // Returning here skips the empty-string report that follows the catch.
        return;
      }
    } catch (Exception ex) {
      Log.e("REC", "Video save failed ");
      ex.printStackTrace();
    }
    CameraSensor.SaveFinished(new String(""));
  }

  /**
   * Variant that reports to CameraSensorNew. It opens the recording in append mode and closes it
   * again without writing, so the .tmp side file is neither appended nor deleted.
   */
  public static void moveRecordingToGallery(String recordingPath) {
    try {
      // clang-format off
      System.out.println("PASUL moveRecordingToGallery");
      File recording = new File(recordingPath);
      if (recording.exists()) {
        final String tmpRecordingPath = getBaseName(recordingPath) + ".tmp";
        File tmpFile = new File(tmpRecordingPath);
        if (tmpFile.exists()) {
          MovieEncoderNativeDataOutputStream fileOut =
              new MovieEncoderNativeDataOutputStream(new FileOutputStream(recording, true));

          int lastFragmentSize = (int) recording.length();
          fileOut.close();
        }
        // copy file to Gallery
        String movieName = getBaseName(recording.getName());
        // Cuts at the last "_fragment" wherever it occurs, so "trip_fragment3" becomes "trip". A
        // name that starts with "_fragment" (index 0) is left whole.
        int index = movieName.lastIndexOf("_fragment");
        if (index > 0) {
          movieName = movieName.substring(0, index);
        }
        // clang-format on
        String targetFileName = movieName + ".mp4";
        String newFileName = getMediaOutputPath(MEDIA_TYPE_VIDEO) + targetFileName;

        File newFile = new File(newFileName);
        if (!newFile.getParentFile().exists()) newFile.getParentFile().mkdirs();

        if (!recording.canRead()) {
          Log.e("DASHCAM", "CANNOT READ FILE!!!");
        }
        if (!newFile.canWrite()) {
          Log.e("DASHCAM", "CANNOT WRITE FILE!!!");
        }

        CameraHelper.copyMovieFile(recording, newFile);
        String targetMoviePath = newFile.getPath();
        if (targetMoviePath != null) CameraSensorNew.SaveFinished(targetMoviePath);
        else CameraSensorNew.SaveFinished(new String(""));
        return;
      }
    } catch (Exception ex) {
      Log.e("REC", "Video save failed");
      ex.printStackTrace();
    }
    // Reached when the recording does not exist or any step threw.
    CameraSensorNew.SaveFinished(new String(""));
  }
}
