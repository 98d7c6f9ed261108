/*
 * Downloads a text file of department memos and a doctor roster, validates it, writes it to
 * files/doctor/memo.txt and parses it into in-memory maps. Lines before the "teamlist" marker are
 * key@value memos; lines after it are comma-separated doctor rows, grouped by department in the
 * order first seen. The download runs on a background task, and ckeckMemoAndWrite, saveIt and
 * readMemoAndTeam then run on that same thread, with no signal to the caller when they finish.
 * readMemoAndTeam can also be called directly to load the last saved copy.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.CommonFunctionCallBack;
import com.dradetor.mobile.library.data.TeamItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GetMemoList {
    private final HashMap<String, String> memoMap;
    private final HashMap<String, ArrayList<TeamItem>> docListByDept;
    private final HashMap<String, TeamItem> docList;
    private final ArrayList<String> deptList;
    private Context context;
    CommonFunctionCallBack parentFunction;

    public GetMemoList(Context mContext) {
        this.setContext(mContext);
        // Throws ClassCastException unless the given Context implements CommonFunctionCallBack.
        this.parentFunction = (CommonFunctionCallBack) mContext;

        memoMap = new HashMap<>();
        docListByDept = new HashMap<>();
        docList = new HashMap<>();
        deptList = new ArrayList<>();
    }

    /**
     * Each call starts a new background download.
     */
    public void startToGetTeamList(boolean aAutoUpdate) {
        new GetTeamListTable().execute();
    }

    /**
     * Overwrites memo.txt with the whole text and then reloads every map from it. If the doctor
     * directory does not exist, FileWriter throws and the maps keep their old contents.
     */
    public void saveIt(String receivedString) {
        try {
            String fileName = context.getFilesDir() + "/doctor/memo.txt";
            File memo = new File(fileName);
            FileWriter memoWriter = new FileWriter(memo);
            memoWriter.append(receivedString);
            memoWriter.flush();
            memoWriter.close();
            nslog("get new team and memo");
            readMemoAndTeam();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getMemo(String aKey) {
        return memoMap.get(aKey);
    }

    public ArrayList<TeamItem> getTeam(String deptName) {
        return docListByDept.get(deptName);
    }

    public HashMap<String, ArrayList<TeamItem>> getDocListByDept() {
        return docListByDept;
    }

    // Saves only when every required key is present and each memo line before "teamlist" has the key@value form.
    public void ckeckMemoAndWrite(String memoText) {
        boolean allLinesValid = true;
        boolean hasAllKeys = true;
        String[] requiredKeys = new String[]{"registerOn", "registerOff", "timetable", "bookingphone", "floor"};
        for (String requiredKey : requiredKeys) {
            // A plain substring check: a key found anywhere, even inside a value, counts as
            // present.
            if (memoText.indexOf(requiredKey) == -1)
                hasAllKeys = false;
        }
        if (hasAllKeys) {
            // '%' becomes a tab before both the line check and the save, so the saved file already
            // holds tabs.
            memoText = memoText.replaceAll("%", "\t");
            String lines[] = memoText.split("\n");
            for (String line : lines) {
                // Lines of three characters or fewer, such as blank lines, skip the '@' check.
                // Example: "ab" passes, but "abcd" with no '@' rejects the whole file.
                if (line.length() > 3) {
                    // The marker is found here by substring, but readMemoAndTeam switches to rows
                    // only on a line exactly equal to "teamlist".
                    if (line.indexOf("teamlist") != -1)
                        break;
                    else if (line.indexOf("@") == -1)
                        allLinesValid = false;
                }
            }
        } else {
            nslog("Some file not in file. stop sync");
        }

        if (allLinesValid && hasAllKeys)
            saveIt(memoText);
    }

    // Lines before "teamlist" are key@value memos; lines after it are comma-separated doctor rows.
    public void readMemoAndTeam() {
        nslog("reload memo and team");
        // All four collections are emptied first, so a missing file leaves them empty rather than
        // holding earlier content.
        memoMap.clear();
        docListByDept.clear();
        docList.clear();
        deptList.clear();
        String fileName = context.getFilesDir() + "/doctor/memo.txt";
        File memo = new File(fileName);
        if (memo.exists()) {
            memoMap.clear();
            try {
                BufferedReader memoReader = new BufferedReader(new FileReader(memo));
                String aLineString;
                boolean readTeam = false;
                while ((aLineString = memoReader.readLine()) != null) {
                    if (aLineString.equals("teamlist")) {
                        readTeam = true;
                    } else if (readTeam) {
                        String[] teamArrangement = aLineString.split(",");
                        // Rows need at least ten fields. Fields 0, 1, 3, 4, 7, 8 and 9 map to id,
                        // picture, name, title, department, experience and education, and field 10
                        // is an optional speciality.
                        if (teamArrangement.length >= 10) {
                            TeamItem teamItem = new TeamItem();
                            teamItem.setDocID(teamArrangement[0]);
                            teamItem.setPictureID(teamArrangement[1]);
                            teamItem.setDeptName(teamArrangement[7]);
                            teamItem.setTitle(teamArrangement[4]);
                            teamItem.setDocName(teamArrangement[3]);
                            teamItem.setEducation(teamArrangement[9]);
                            teamItem.setExperience(teamArrangement[8]);
                            if (teamArrangement.length >= 11) {
                                teamItem.setSpeciality(teamArrangement[10]);
                            } else {
                                teamItem.setSpeciality("");
                            }
                            teamItem.setEducationShown(false);
                            teamItem.setExperienceShown(false);
                            teamItem.setSpecialityShown(false);
                            // One specific name in a department containing one specific text is
                            // left out of docList but is still added under its department below.
                            if (teamItem.getDocName().equals("陳大文") && teamItem.getDeptName().contains("中醫")) {
                                nslog("nothing");
                            } else {
                                // Keyed by doctor name, so a later row with the same name replaces
                                // the earlier one.
                                docList.put(teamItem.getDocName(), teamItem);
                            }
                            ArrayList<TeamItem> deptDocList = docListByDept.get(teamItem.getDeptName());
                            // A department joins deptList only when its first doctor is seen,
                            // which keeps file order without repeats.
                            if (deptDocList == null) {
                                deptDocList = new ArrayList<>();
                                deptList.add(teamItem.getDeptName());
                            }
                            deptDocList.add(teamItem);
                            docListByDept.put(teamItem.getDeptName(), deptDocList);
                        }
                    } else {
                        // Only the part between the first and second '@' is kept, so "a@b@c"
                        // stores "b" under "a"; lines with no '@' are dropped.
                        String[] keyAndValue = aLineString.split("@");
                        if (keyAndValue.length > 1) {
                            // '#' stands for a line break and '%' for a tab; carriage returns from
                            // CRLF lines are removed.
                            memoMap.put(keyAndValue[0], keyAndValue[1].replaceAll("\r", "").replaceAll("#", "\n").replaceAll("%", "\t"));
                        }
                    }
                }
                // An IOException skips close and leaves whatever was parsed up to that point.
                memoReader.close();
            } catch (IOException e) {
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public HashMap<String, TeamItem> getDocList() {
        return docList;
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    public void nslog(String logString) {
        if (logString != null)
            Log.d(getClass().getSimpleName(), logString);
    }

    /**
     * A 200 reply goes on to validation and saving; other statuses are ignored, and exceptions are
     * only logged.
     */
    private class GetTeamListTable extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://files.storage.example/team/AFZY/doctor/memo.txt");
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    ckeckMemoAndWrite(taskReturn.getResponseMessage());
                }
            } catch (Exception e) {
                nslog(e.getLocalizedMessage());
            }
            return null;
        }
    }
}
