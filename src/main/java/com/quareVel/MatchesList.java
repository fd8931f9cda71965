/*
 * Holds one match row as plain strings, with a getter and setter per field. Nothing is parsed or
 * checked, so callers get back exactly what they stored.
 */
package com.quareVel;

/**
 * Holder for one match, mirroring the MATCHES columns (without MATCHTITLE). Every field is a
 * string as read from the cache.
 */
public class MatchesList {

	/**
	 * The constructor overwrites these empty defaults, so a null passed in stays null.
	 */
	private String leagueId = "";
	private String league = "";
	private String matchId = "";
	private String teamA = "";
	private String teamB = "";
	private String jerseyTeamA = "";
	private String jerseyTeamB = "";
	private String matchStartDate = "";
	private String finalScore = "";

	/**
	 * Nine strings in a fixed order: swapping two, such as teamA and jerseyTeamA, still compiles
	 * and silently puts values in the wrong fields.
	 */
	public MatchesList(String leagueId, String league, String matchId,
			String teamA, String teamB, String jerseyTeamA,
			String jerseyTeamB, String matchStartDate, String finalScore) {

		this.leagueId = leagueId;
		this.league = league;
		this.matchId = matchId;
		this.teamA = teamA;
		this.teamB = teamB;
		this.jerseyTeamA = jerseyTeamA;
		this.jerseyTeamB = jerseyTeamB;
		this.matchStartDate = matchStartDate;
		this.finalScore = finalScore;
	}

	public void setLeagueId(String leagueId) {
		this.leagueId = leagueId;
	}

	public String getLeague() {
		return league;
	}

	public void setLeague(String league) {
		this.league = league;
	}

	public String getMatchId() {
		return matchId;
	}

	public void setMatchId(String matchId) {
		this.matchId = matchId;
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

	public String getJerseyTeamA() {
		return jerseyTeamA;
	}

	public void setJerseyTeamA(String jerseyTeamA) {
		this.jerseyTeamA = jerseyTeamA;
	}

	public String getJerseyTeamB() {
		return jerseyTeamB;
	}

	public void setJerseyTeamB(String jerseyTeamB) {
		this.jerseyTeamB = jerseyTeamB;
	}

	public String getMatchStartDate() {
		return matchStartDate;
	}

	public void setMatchStartDate(String matchStartDate) {
		this.matchStartDate = matchStartDate;
	}

	public String getFinalScore() {
		return finalScore;
	}

	public void setFinalScore(String finalScore) {
		this.finalScore = finalScore;
	}
}
