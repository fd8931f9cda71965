/*
 * Holds one prediction-history entry as ten strings, with a getter and setter for each. Entries
 * are filled from the server response or from a database row, and the list adapter reads them.
 */
package com.quareVel;

public class PredictionHistoryList {

	/**
	 * The constructor overwrites these "" initialisers, so a field passed null stays null until
	 * its setter runs; the adapter calls trim and length on the colours and the final score.
	 */
	private String matchID = "";
    private String matchTitle = "";
    private String predictScore = "";
    private String predictStatus = "";
    private String teamA = "";
    private String teamColorA = "";
    private String teamB = "";
    private String teamColorB = "";
    private String createDate = "";
    private String finalScore = "";
    
    
    /**
     * Parameters run matchID, matchTitle, predictScore, predictStatus, teamA, teamB, createDate,
     * teamColorA, teamColorB, finalScore, which is not the field order, so positional callers must
     * follow this list.
     */
    public PredictionHistoryList(
    		String matchID,
    		String matchTitle,
    		String predictScore,
    		String predictStatus,
    		String teamA,
    		String teamB,
    		String createDate,
    		String teamColorA,
    		String teamColorB,
    		String finalScore)
    {
        this.matchID = matchID;
        this.matchTitle = matchTitle;
        this.predictScore = predictScore;
        this.predictStatus = predictStatus;
        this.teamColorA = teamColorA;
        this.teamA = teamA;
        this.teamColorB = teamColorB;
        this.teamB = teamB;
        this.createDate = createDate;
        this.finalScore = finalScore;
    }


    
    public String getMatchID() {
		return matchID;
	}
	public void setMatchID(String matchID) {
		this.matchID = matchID;
	}
	public String getMatchTitle() {
		return matchTitle;
	}
	public void setMatchTitle(String matchTitle) {
		this.matchTitle = matchTitle;
	}
	public String getPredictScore() {
		return predictScore;
	}
	public void setPredictScore(String predictScore) {
		this.predictScore = predictScore;
	}
	public String getPredictStatus() {
		return predictStatus;
	}
	public void setPredictStatus(String predictStatus) {
		this.predictStatus = predictStatus;
	}
	public String getTeamA() {
		return teamA;
	}
	public void setTeamA(String teamA) {
		this.teamA = teamA;
	}
	public String getTeamB() {
		return teamB;
	}
	public void setTeamB(String teamB) {
		this.teamB = teamB;
	}
    public String getTeamColorA() {
		return teamColorA;
	}
	public void setTeamColorA(String teamColorA) {
		this.teamColorA = teamColorA;
	}

	public String getTeamColorB() {
		return teamColorB;
	}
	public void setTeamColorB(String teamColorB) {
		this.teamColorB = teamColorB;
	}
    public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getFinalScore() {
		return finalScore;
	}
	public void setFinalScore(String finalScore) {
		this.finalScore = finalScore;
	}	
}
