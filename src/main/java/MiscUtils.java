import java.util.Calendar;
import java.util.Date;

/**
* Various misc useful utilities
*/
public final class MiscUtils {

    /**
    * The following months array is used to convert timestamps into the correct format
    */
    private static String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
    * Formats a timestamp
    * @param timestamp the time in milliseconds since 1970
    * @return a friendly textual representation of the time
    */
    public static String formatTimestamp(long timestamp) {
        try {
            Date d = new Date(timestamp);
            long v = System.currentTimeMillis() - timestamp;
            if(v < 60000) {
                return "recent";
            }
            if(v >= 60000 && v < 60000 * 60) {
                return (v / 60000) + " min ago";
            }
            if(v >= (1000 * 60 * 60) && v < (1000 * 60 * 60 * 24)) {
                return (v / (1000 * 60 * 60)) + " hr ago";
            }
            Calendar t = Calendar.getInstance();
            t.setTime(d);
            String y = t.get(Calendar.YEAR) + "";
            if(y.length() >= 2){
                y = y.substring(y.length()-2, y.length());
            }
            return t.get(Calendar.DATE) + "-" + MONTHS[t.get(Calendar.MONTH)] + "-" + y;
        } catch(Exception s) {
        }
        return null;
    }

    /**
    * Scales the image to fit the given size, keeping its aspect ratio,
    * unless it is already smaller in both dimensions
    */
    public static Image2 scaleToFit(Image2 img, int width, int height) {
    	if(width > img.getWidth() && height > img.getHeight()){
    		return img;
    	}
        if((float)height / (float)img.getHeight() < (float)width / (float)img.getWidth()) {
           return img.scale(-1, height);
        }
        return img.scale(width, -1);
    }
}
