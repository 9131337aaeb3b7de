/*
 * One question entry with its answer, id, show flag, username and sort order, plus two booleans,
 * isopenanswer and ischoose.
 */
package com.im.core.entity;

import java.io.Serializable;

public class QuestionsBean implements Serializable {
    private static final long serialVersionUID = -2845646685608327076L;
    public String question;
    public String answer;
    public int id;
    public int is_show;
    public String username;
    public int sort;
    public boolean isopenanswer;
    public boolean ischoose;
    /**
     * Leaves out ischoose, so selection state does not appear in the output.
     */
    @Override
    public String toString() {
        return "QuestionsBean{" +
                "question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                ", id=" + id +
                ", is_show=" + is_show +
                ", username='" + username + '\'' +
                ", sort=" + sort +
                ", isopenanswer=" + isopenanswer +
                '}';
    }
}
