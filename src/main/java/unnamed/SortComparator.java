/*
 * Comparator whose type byte picks one of ten orderings: capture sources by their videoVerified
 * flag, USB devices by name, ids and view tops ascending, files by last-modified time, one named
 * file against the rest, UVC modes by format rank, and pairs by whether their endpoint type is 2.
 * Most orderings go through CharComparator.compareNullable.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.view.View;

import java.io.File;
import java.util.Comparator;

public final class SortComparator implements Comparator {
   public final byte type;

   public SortComparator(byte type) {
      this.type = type;
   }

   @Override
   public final int compare(Object o1, Object o2) {
      byte type = this.type;
      boolean secondNotType2 = true;
      switch (type) {
         case 0:
            // Passing o2's value before o1's reverses the order compareNullable gives; cases 3, 4
            // and 5 do the same with file times.
            return CharComparator.compareNullable(((CaptureSource)o2).json.optBoolean("videoVerified", false), ((CaptureSource)o1).json.optBoolean("videoVerified", false));
         case 1:
            return CharComparator.compareNullable(((UsbDevice)o1).getDeviceName(), ((UsbDevice)o2).getDeviceName());
         case 2:
            LinearVariable firstVariable = (LinearVariable)o1;
            LinearVariable secondVariable = (LinearVariable)o2;
            // Ascending by id: ids 3 and 7 give -4, so the first sorts earlier.
            return firstVariable.id - secondVariable.id;
         case 3:
            // Cases 3, 4 and 5 are identical, comparing last-modified times with the arguments
            // swapped.
            return CharComparator.compareNullable(((File)o2).lastModified(), ((File)o1).lastModified());
         case 4:
            return CharComparator.compareNullable(((File)o2).lastModified(), ((File)o1).lastModified());
         case 5:
            return CharComparator.compareNullable(((File)o2).lastModified(), ((File)o1).lastModified());
         case 6:
            // The file with exactly this name maps to false and every other file to true before
            // comparing.
            return CharComparator.compareNullable(!ByteUtils.areEqual(((File)o1).getName(), "SUPPORTED_DEVICE_VIDEO_VERIFIED.txt"), !ByteUtils.areEqual(((File)o2).getName(), "SUPPORTED_DEVICE_VIDEO_VERIFIED.txt"));
         case 7:
            View firstView = (View)o1;
            View secondView = (View)o2;
            // Ascending by top edge: tops 40 and 10 give 30, which places the second view first.
            return firstView.getTop() - secondView.getTop();
         case 8:
            // MJPEG ranks first, H264 and HEVC next, any other format last
            Integer codecRank = 1;
            Integer otherRank = 2;
            Integer mjpegRank = 0;
            String firstFormat = ((UvcMode)o1).format;
            int firstHash = firstFormat.hashCode();
            Integer firstRank;
            // The hash test only narrows the candidate; equals confirms the format, so any other
            // string with a matching hash still ranks 2.
            if (firstHash != 2194728) {
               if (firstHash != 2213994) {
                  if (firstHash == 73394741 && firstFormat.equals("MJPEG")) {
                     firstRank = mjpegRank;
                  } else {
                     firstRank = otherRank;
                  }
               } else if (firstFormat.equals("HEVC")) {
                  firstRank = codecRank;
               } else {
                  firstRank = otherRank;
               }
            } else if (firstFormat.equals("H264")) {
               firstRank = codecRank;
            } else {
               firstRank = otherRank;
            }

            String secondFormat = ((UvcMode)o2).format;
            int secondHash = secondFormat.hashCode();
            // secondRank starts at the codec rank and is replaced only when the format is neither
            // a confirmed H264 nor a confirmed HEVC.
            Integer secondRank = codecRank;
            if (secondHash != 2194728) {
               if (secondHash != 2213994) {
                  if (secondHash == 73394741 && secondFormat.equals("MJPEG")) {
                     secondRank = mjpegRank;
                  } else {
                     secondRank = otherRank;
                  }
               } else if (!secondFormat.equals("HEVC")) {
                  secondRank = otherRank;
               }
            } else if (!secondFormat.equals("H264")) {
               secondRank = otherRank;
            }

            // For example, MJPEG against H264 compares rank 0 with rank 1.
            return CharComparator.compareNullable(firstRank, secondRank);
         default:
            // Each pair is flagged by whether its second value's endpoint type differs from 2; a
            // pair whose type is 2 gets false.
            if (((EndpointInfo)((ValuePair)o2).second).type == 2) {
               secondNotType2 = false;
            }

            return CharComparator.compareNullable(((EndpointInfo)((ValuePair)o1).second).type != 2, secondNotType2);
      }
   }
}
