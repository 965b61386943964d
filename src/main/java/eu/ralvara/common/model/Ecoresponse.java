/*
 * Carries the driver's eco score as read-only data: every field is a wrapper type or a list, and
 * no method sets a field, so each getter can return null.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Eco score of the driver: ranking, score, points with their overall status and one entry per
 * evaluated parameter. updateInterval is in seconds.
 */
public class Ecoresponse implements Serializable {

    private Integer ecoresponseRanking;
    private Double ecoresponseRankingScore;
    private Double ecoresponsePoints;
    // status code of the points, it picks their colour
    private Integer evalTotal;
    private ArrayList<EcoresponseParam> ecoresponseParams;
    private Integer updateInterval;

    public Integer getEcoresponseRanking() {
        return ecoresponseRanking;
    }

    public Double getEcoresponseRankingScore() {
        return ecoresponseRankingScore;
    }

    public Double getEcoresponsePoints() {
        return ecoresponsePoints;
    }

    public Integer getEvalTotal() {
        return evalTotal;
    }

    /**
     * Returns the stored ArrayList itself under the List type, so a caller's changes reach this
     * object; null when no parameters were set.
     */
    public List<EcoresponseParam> getEcoresponseParams() {
        return ecoresponseParams;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }
}
