/*
 * Holds the result of one study: its configuration string, an optional error text and an ordered
 * list of line data. Lines are appended with addLine and read back by position. The study id comes
 * from the configuration string and is used to look up study settings.
 */
package history;

import chart.StudiesSettings;
import chart.StudySettings;

import utils.ArrayList;

public class StudyData {
    private static final String DEF_COLOR = "#000000";
    private String m_studyError;
    private final ArrayList/*<StudyLineData>*/ m_lines = new ArrayList();
    private final String m_studyConfig;

    public StudyData(String studyConfig) {
        m_studyConfig = studyConfig;
    }

    public String studyError() {
        return m_studyError;
    }

    public void studyError(String studyError) {
        m_studyError = studyError;
    }

    public void addLine(StudyLineData lineData) {
        m_lines.add(lineData);
    }

    /**
     * The index must be below linesNum(); lines keep the order in which they were added.
     */
    public StudyLineData getLineData(int line) {
        return (StudyLineData) m_lines.get(line);
    }

    public int linesNum() {
        return m_lines.size();
    }

    /**
     * Returns the fixed default colour only when StudiesSettings has an entry for this study id,
     * and null when it has none.
     */
    public String color() {
        String studyId = getStudyId();
        StudySettings settings = StudiesSettings.getById(studyId);
        return settings == null ? null : DEF_COLOR;
    }

    /**
     * The id is the text before the first '|', so "ABC|14" gives "ABC". A configuration with no
     * '|' is returned whole.
     */
    public String getStudyId() {
        int indx = m_studyConfig.indexOf('|');
        return indx == -1 ? m_studyConfig : m_studyConfig.substring(0, indx);
    }
}
