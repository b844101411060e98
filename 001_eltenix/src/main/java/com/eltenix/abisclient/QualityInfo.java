/*
 * Carries quality results for one image (coverage, rotation, tilt, a rank and a score) and orders
 * two results by rank first and score second. toString and format print these as named attributes
 * through ObjectFormatter.
 */
package com.eltenix.abisclient;

import com.eltenix.platform.utils.FormattedObject;
import com.eltenix.platform.utils.ObjectFormatter;

public class QualityInfo implements FormattedObject {
	int coverage;
	int rotation;
	int tilt;
	QualityRank rank;	
	int qualityScore;
	
	/**
	 * Declaration order matters: fromInt maps an int to the constant with that ordinal and
	 * betterThan compares ordinals, so FTE ranks lowest and EXCELLENT highest.
	 */
	public enum QualityRank {
		FTE,
		FTE_PREFILTER,
		LOW,
		MEDIUM,
		HIGH,
		EXCELLENT;
		
		/**
		 * Any value outside 0 to 5 falls back to FTE; for example, 2 gives LOW, while 7 or -1
		 * gives FTE.
		 */
		public static QualityRank fromInt(int i) {
			QualityRank qRank = FTE;
			for (QualityRank rank : values()) {
				if (rank.ordinal() == i) {
					qRank = rank;
				}
			}
			return qRank;
		}		
	};
		
	
	public int getCoverage() {return coverage;}
	public void setCoverage(int coverage) {this.coverage = coverage;}
	
	public int getRotation() {return rotation;}
	public void setRotation(int rotation) {this.rotation = rotation;}
	
	public int getTilt() {return tilt;}
	public void setTilt(int tilt) {this.tilt = tilt;}
	
	public QualityRank getRank() {return rank;}
	public void setRank(QualityRank rank) {this.rank = rank;}
	
	protected void setRankValue(int rank) {
		QualityRank qRank = QualityRank.fromInt(rank);
		setRank(qRank);
	}
	
	public int getQualityScore() {return qualityScore;}
	public void setQualityScore(int score) {this.qualityScore = score;}
	
	/**
	 * A null argument always counts as worse. With equal ranks the higher score wins and equal
	 * scores give false. With different ranks the score is ignored, so HIGH with score 40 beats
	 * MEDIUM with 90.
	 */
	public boolean betterThan(QualityInfo qInfo) {
		boolean status = false;
		if (qInfo == null) {
			status = true;
		} else if (rank == qInfo.rank){
			status = qualityScore > qInfo.qualityScore;
		} else {
			status = rank.ordinal() > qInfo.rank.ordinal();
		}
		
		return status;
	}
	
	public String toString() {
		return ObjectFormatter.format(this);
	}
	
	public void format(ObjectFormatter formatter) {
		formatter.printAttribute("Rank", getRank());
		formatter.printAttribute("Score", getQualityScore());
		formatter.printAttribute("Coverage", getCoverage());
		formatter.printAttribute("Rotation", getRotation());
		formatter.printAttribute("Tilt", getTilt());
	}
}
