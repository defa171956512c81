package com.zensato.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * أدوات تنسيق الوقت والتاريخ بالعربية (النظام 24 ساعة).
 */
public class TimeUtil {

    private static final String[] DAYS_AR = {
            "الأحد", "الإثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت"
    };

    /**
     * A new formatter per call keeps threads from sharing one SimpleDateFormat.
     */
    private static Date parse(String sqlDate) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return in.parse(sqlDate);
        } catch (ParseException e) {
            // Unparseable text counts as the current moment, so it shows as today or "now".
            return new Date();
        }
    }

    /** وقت الرسالة: HH:mm لليوم، "أمس" للبارحة، اسم اليوم للأسبوع، وإلا التاريخ. */
    public static String formatMessageTime(String sqlDate) {
        Date d = parse(sqlDate);
        // Both calendars are cut to midnight so the difference counts calendar days rather than
        // elapsed time, rounded as a day across a clock change lasts 23 or 25 hours. For example,
        // 23:00 yesterday against 00:30 today gives -1, "أمس".
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0); today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0); today.set(Calendar.MILLISECOND, 0);

        Calendar msg = Calendar.getInstance();
        msg.setTime(d);
        msg.set(Calendar.HOUR_OF_DAY, 0); msg.set(Calendar.MINUTE, 0);
        msg.set(Calendar.SECOND, 0); msg.set(Calendar.MILLISECOND, 0);

        long diffDays = Math.round((msg.getTimeInMillis() - today.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));

        if (diffDays == 0) {
            return new SimpleDateFormat("HH:mm", Locale.US).format(d);
        } else if (diffDays == -1) {
            return "أمس";
        } else if (diffDays >= -6 && diffDays <= -2) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches DAYS_AR starting
            // at Sunday.
            return DAYS_AR[c.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return new SimpleDateFormat("d/M/yyyy", Locale.US).format(d);
    }

    /** HH:mm فقط. */
    public static String timeHM(String sqlDate) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(parse(sqlDate));
    }

    /** "منذ ..." بالدقائق أو الساعات أو الأيام. */
    public static String timeAgo(String sqlDate) {
        // The difference is in seconds. For example, 7200 gives "2 س". A future time gives a
        // negative value and shows "الآن".
        long diff = (System.currentTimeMillis() - parse(sqlDate).getTime()) / 1000;
        if (diff < 60) return "الآن";
        if (diff < 3600) return (diff / 60) + " د";
        if (diff < 86400) return (diff / 3600) + " س";
        return (diff / 86400) + " ي";
    }

    /** تاريخ ووقت كاملين. */
    public static String fullDateTime(String sqlDate) {
        return new SimpleDateFormat("d/M/yyyy HH:mm", Locale.US).format(parse(sqlDate));
    }
}
