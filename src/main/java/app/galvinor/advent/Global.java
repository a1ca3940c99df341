package app.galvinor.advent;

/**
 * State shared between the screens. Recipient fields (adventCode, adventFrom, text1 to text25,
 * yearFor) mirror the "group.Advent" preferences; creator fields are createdCode, userName and
 * password.
 */
public class Global {
    public static Integer currentYear = 0;
    public static Integer yearFor = 0;
    /** Today's day number in December 1-25, 0 on any other day. */
    public static Integer adventDateView = 0;
    /** The day chosen in PreviousAdvents, 0 when none is chosen. */
    public static Integer adventPastDateToView = 0;

    public static String dateToday = "";
    public static boolean adventExists = false;
    public static String adventCode = "";
    public static String adventFrom = "";

    public static boolean adventCreated = false;
    public static boolean generated = false;
    public static boolean viewingCreated = false;
    public static String createdCode = "";
    public static String userName = "";
    public static String password = "";

    public static String text1 = "", text2 = "", text3 = "", text4 = "", text5 = "", text6 = "", text7 = "",
            text8 = "", text9 = "", text10 = "", text11 = "", text12 = "", text13 = "", text14 = "",
            text15 = "", text16 = "", text17 = "", text18 = "", text19 = "", text20 = "", text21 = "",
            text22 = "", text23 = "", text24 = "", text25 = "";
}
