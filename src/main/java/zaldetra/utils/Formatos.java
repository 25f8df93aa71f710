/*
 * Turns numbers, money, dates, times and URLs into display strings. The number formats use a dot
 * as decimal separator whatever the locale, and date text is upper-cased. fechaTag shows a time
 * for today's dates and a short date for others. A few helpers split a double into its integer and
 * fractional parts.
 */
package zaldetra.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import juno.util.Util;

public final class Formatos  {

    /**
     * "$ 0.00" always shows two decimals, so moneda(3.5) gives "$ 3.50"; "#.#######" shows up to
     * seven decimals without trailing zeros, so num(2.50) gives "2.5".
     */
    private static final DecimalFormat MONEDA_FORMAT = newDecimalFormat("$ 0.00");
    private static final DecimalFormat NUMBER_FORMAT = newDecimalFormat("#.#######");

    private static final Pattern urlPattern = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?)://|www\\.)(([\\w\\-]+\\.)+?([\\w\\-.~]+/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]*$~@!:/{};']*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * A shared Calendar, reset to the current time on every esDelDiaDeHoy call,
     * which is synchronized so two calls never share it at once.
     */
    private static final Calendar NOW = Calendar.getInstance();

    private Formatos() {}

    public static DecimalFormat newDecimalFormat(String format){
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
        // Only the decimal separator is set; these patterns use no grouping separator.
        simbolos.setDecimalSeparator('.');
        return new DecimalFormat(format, simbolos);
    }

    public static String moneda(double decimal) {
        return MONEDA_FORMAT.format(decimal);
    }

    public static String num(double decimal) {
        return NUMBER_FORMAT.format(decimal);
    }

    static String dateFormat(String inFormat, Calendar inDate){
        SimpleDateFormat format = new SimpleDateFormat(inFormat);
        // Upper-casing affects the letters in the output, such as the am/pm marker and month
        // names.
        return format.format(inDate.getTime()).toUpperCase();
    }

    static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    static Calendar calendar(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar;
    }

    public static synchronized boolean esDelDiaDeHoy(Calendar c){
        // The shared Calendar is reset on every call, so the comparison uses the current time and
        // today's date in the default time zone.
        NOW.setTimeInMillis(System.currentTimeMillis());
        return c.get(Calendar.YEAR) == NOW.get(Calendar.YEAR)
            && c.get(Calendar.MONTH) == NOW.get(Calendar.MONTH)
            && c.get(Calendar.DAY_OF_MONTH) == NOW.get(Calendar.DAY_OF_MONTH);
    }

    public static String fechaTag(Date date) {
        Calendar _date = calendar(date);
        // A time from earlier today gives "hh:mm:ss aa"; one from yesterday gives "dd/MM/yy".
        return Formatos.esDelDiaDeHoy(_date) ? horaLarga(_date) : fechaCorta(_date);
    }

    /* Fecha */
    public static String fechaCorta(long date) {
        return fechaCorta(calendar(date));
    }
    public static String fechaCorta(Date date) {
        return fechaCorta(calendar(date));
    }
    public static String fechaCorta(Calendar date) {
        return dateFormat("dd/MM/yy", date);
    }
    /* Hora */
    public static String horaCorta(long date) {
        return horaCorta(calendar(date));
    }
    public static String horaCorta(Date date) {
        return horaCorta(calendar(date));
    }
    public static String horaCorta(Calendar date) {
        // hh is the 12-hour clock (01 to 12), so the aa marker is needed to tell morning from
        // afternoon.
        return dateFormat("hh:mm aa", date);
    }
    public static String horaLarga(long date) {
        return horaLarga(calendar(date));
    }
    public static String horaLarga(Date date) {
        return horaLarga(calendar(date));
    }
    public static String horaLarga(Calendar date) {
        return dateFormat("hh:mm:ss aa", date);
    }
    /* Fecha y hora */
    public static String fechaHoraLarga(long date) {
        return fechaHoraLarga(calendar(date));
    }
    public static String fechaHoraLarga(Date date) {
        return fechaHoraLarga(calendar(date));
    }
    public static String fechaHoraLarga(Calendar date) {
        return dateFormat("dd/MM/yyyy, hh:mm:ss aa", date);
    }
    public static String fechaOf(String format) {
        return Formatos.fechaOf(format, Calendar.getInstance());
    }
    public static String fechaOf(String format, Calendar calendar) {
        return Formatos.dateFormat(format, calendar);
    }

    /* Url */
    public static String fromUrl(String str) {
        if(Util.isEmpty(str)) return str;
        Matcher matcher = urlPattern.matcher(str);
        if (matcher.find()) {
            int matchStart = matcher.start(1);
            int matchEnd = matcher.end();
            // now you have the offsets of a URL match
            return str.substring(matchStart, matchEnd);
        }
        return str;
    }

    public static long ent(double num) {
        // The cast truncates toward zero, so ent(-2.7) is -2.
        return (long)num;
    }
    public static float dec(double num) {
        long p_ent = ent(num);
        // The fraction keeps the sign of the input, so dec(-2.7) is about -0.7.
        double p_dec = num - p_ent;
        return (float)p_dec;
    }
    public static String decFormat(float dec) {
        String str = String.valueOf(dec);
        // Every "0." is removed from the float's text, so 0.25f gives "25" and -0.7f gives "-7".
        return str.replace("0.", "");
    }

}
