/*
 * Holds one task as read-only data: its state and type codes, how it must be confirmed, display
 * overrides, its predecessors and three checklists. The only logic is isStateOpenOrStarted, which
 * reads the state code.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A task of a tour stop or of the tour itself. state: 1 open, 2 started, 3 done, 4 on break,
 * 99 problem reported. type: 1/3/5 pickup, 2/4/6 drop-off, above 6 other tasks. predecessors
 * holds the unique ids of the tasks that must be done before this one can start.
 */
public class Task implements Serializable {

    /**
     * Fixed, so serialized tasks stay readable across builds whose field changes remain
     * compatible.
     */
    private static final long serialVersionUID = 9L;

    /**
     * Serialized by name, so renaming a constant breaks peers that still use the old name.
     */
    public enum Mode {
        CONFIRM_COMPLETE,
        CONFIRM_START_AND_COMPLETE,
        CONFIRM_START_BREAK_AND_COMPLETE
    }

    private String uniqueId;
    private String name;
    private String taskHighlightName;
    /**
     * Primitive, so an unset state is 0, which is none of the listed codes and counts as neither
     * open nor started.
     */
    private int state;
    private int type;
    private Mode mode;
    private Integer iconRes;
    private boolean compulsory;
    private boolean forceTaskOpen;
    private boolean disabled;
    /**
     * Boxed, so null is a third value beside true and false; unboxing it without a check throws
     * NullPointerException.
     */
    private Boolean suppressProblems;
    private ArrayList<String> predecessors;
    private ArrayList<ChecklistItem> checklist;
    private ArrayList<ChecklistItem> startChecklist;
    private ArrayList<ChecklistItem> problemChecklist;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    /**
     * Name shown in menus and dashboard tiles; null means use getName().
     */
    public String getTaskHighlightName() {
        return taskHighlightName;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Drawable resource id of the task's icon, null for the default icon.
     */
    public Integer getIconRes() {
        return iconRes;
    }

    public boolean isCompulsory() {
        return compulsory;
    }

    public boolean isForceTaskOpenEnabled() {
        return forceTaskOpen;
    }

    public boolean isTaskDisabled() {
        return disabled;
    }

    public Boolean getSuppressProblems() {
        return suppressProblems;
    }

    /**
     * Holds ids, not Task objects; a caller must look each id up to see whether that task is done.
     */
    public ArrayList<String> getPredecessors() {
        return predecessors;
    }

    public ArrayList<ChecklistItem> getChecklist() {
        return checklist;
    }

    public ArrayList<ChecklistItem> getStartChecklist() {
        return startChecklist;
    }

    public ArrayList<ChecklistItem> getProblemChecklist() {
        return problemChecklist;
    }

    /**
     * Open (1) or started (2); done, on break and problem states are not.
     */
    public boolean isStateOpenOrStarted() {
        // Example: state 2 gives true, while 3, 4, 99 and the unset 0 all give false.
        return state == 1 || state == 2;
    }
}
