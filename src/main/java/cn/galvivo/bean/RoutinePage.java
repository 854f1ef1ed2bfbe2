package cn.galvivo.bean;

import java.util.List;

/**
 * A page of a post bar's routines: those still going on (first page only) and past ones.
 */
public class RoutinePage {
    private List<Routine> ongoingRoutines;
    private List<Routine> pastRoutines;

    public List<Routine> getOngoingRoutines() { return ongoingRoutines; }
    public void setOngoingRoutines(List<Routine> ongoingRoutines) { this.ongoingRoutines = ongoingRoutines; }
    public List<Routine> getPastRoutines() { return pastRoutines; }
    public void setPastRoutines(List<Routine> pastRoutines) { this.pastRoutines = pastRoutines; }
}
