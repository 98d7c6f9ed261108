// Stand-in data: the seed of StubServer, which plays the hospital's outside servers (HIS booking
// API, clinic call numbers, file storage, news feed, reminder and push servers). Dates are offsets
// from today; doctors, departments and rooms come from the memo's team list.
package stubserver;

final class Seed {

    /** memo.txt on the file server (GetMemoList's format); its team list gives the doctors. */
    static final String MEMO = String.join("\n",
            "registerOn@以上為目前各診間看診進度，實際叫號以診間燈號為準。#看診進度每60秒自動更新。",
            "registerOff@目前沒有診間看診中。#門診時間：上午08:00-12:00，下午13:30-17:00，夜間18:00-21:00。",
            "timetable@門診表如有異動，以本院公告為準。#網路掛號請於看診前一日完成，不受理當日掛號。",
            "bookingphone@07-1234567",
            "floor@floor1.jpg,floor2.jpg",
            "map@map1.jpg,map2.jpg",
            "operator@071234567",
            "teamlist",
            "D001,D001,FM,林志明,主治醫師,男,1,家醫科,範例醫院家醫科主治醫師#範例社區醫療群召集人,範例大學醫學系,家庭醫學#慢性病照護#成人健康檢查",
            "D002,D002,FM,張雅婷,主治醫師,女,2,家醫科,範例醫院家醫科主治醫師#範例大學附設醫院住院醫師,範例大學醫學系,家庭醫學#旅遊醫學#戒菸門診",
            "D003,D003,IM,陳建宏,主任,男,1,內科,範例醫院內科主任#範例大學附設醫院總醫師,範例大學醫學系#範例大學臨床醫學研究所碩士,高血壓#糖尿病#胃腸疾病",
            "D004,D004,IM,劉怡君,主治醫師,女,2,內科,範例醫院內科主治醫師,範例大學醫學系,心臟血管疾病#高血脂",
            "D005,D005,SU,黃冠宇,主治醫師,男,1,外科,範例醫院外科主治醫師#範例大學附設醫院外科總醫師,範例大學醫學系,一般外科#疝氣手術#傷口照護",
            "D006,D006,PE,李佳穎,主治醫師,女,1,小兒科,範例醫院小兒科主治醫師#範例兒童醫院住院醫師,範例大學醫學系,兒童感染#預防注射#生長發育評估",
            "");

    /** The app's key constant: a HIS key is the SHA-256 hex of it + the timestamp. */
    static final String APP_KEY = "AFZY-APP";

    /** hCode, hCname. */
    static final String[][] HOSPITALS = {{"01", "範例醫院"}};

    /** Patients the HIS knows: IDno, Birth (Gregorian), PtName. */
    static final String[][] PATIENTS = {
            {"A123456789", "1991-05-07", "王小明"},
            {"F223456786", "1978-11-20", "林美華"}};

    /** informationAPI items: iType, iContent, ApiStatus (items of one type are joined by the app). */
    static final String[][] NOTICES = {
            {"Creg", "網路掛號須知：<br>1. 請於看診前一日完成掛號，不受理當日掛號。<br>", "Y"},
            {"Creg", "2. 初診病患請攜帶健保卡及身分證件提早報到。", "Y"},
            {"Cinfo", "掛號諮詢專線：07-1234567（週一至週六 08:00-17:00）", "Y"}};

    /** News, oldest added first: days before today, title, feed text (empty: only the page has it), page text. */
    static final String[][] NEWS = {
            {"6", "門診時間調整公告", "自下週起家醫科增開夜間門診。", "自下週起家醫科增開夜間門診，歡迎民眾多加利用。"},
            {"1", "流感疫苗開始接種", "", "本院即日起提供公費流感疫苗接種，請攜帶健保卡至家醫科門診。"},
            {"3", "院內停車場整修通知", "停車場將分區整修，請改停第二停車場。", "停車場將分區整修兩週，整修期間請改停第二停車場。"}};

    /** Clinic days the schedule covers, from today. */
    static final int DAYS = 14;
    /** Numbers per clinic. */
    static final int LIMIT = 30;

    /** Boards: doctor id, first clinic at least this many days ahead, bType ("S" suspended, "R" substitute), substitute's id. */
    static final String[][] BOARDS = {{"D003", "3", "S", ""}, {"D001", "2", "R", "D002"}};

    /** Clinics already full: doctor id, first clinic at least this many days ahead. */
    static final String[][] FULL = {{"D004", "2"}};

    /** Bookings made earlier: patient IDno, doctor id, first open clinic at least this many days ahead. */
    static final String[][] BOOKINGS = {{"A123456789", "D005", "2"}};

    private Seed() {
    }
}
