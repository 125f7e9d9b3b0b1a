/*
 * Serializable holder of four int counters or flags, each with a plain getter and setter. Nothing
 * links them, so any value set, negatives included, is kept as given, and each reads 0 until set.
 */
package com.lorvenia.pojo;

import java.io.Serializable;

public class LikeState implements Serializable {
	private static final long serialVersionUID = -6310276032234151727L;
	private int nom_it;
	private int great_shoot;
	private int want_it;
	private int great_find;

	public int getNom_it() {
		return nom_it;
	}

	public void setNom_it(int nom_it) {
		this.nom_it = nom_it;
	}

	public int getGreat_shoot() {
		return great_shoot;
	}

	public void setGreat_shoot(int great_shoot) {
		this.great_shoot = great_shoot;
	}

	public int getWant_it() {
		return want_it;
	}

	public void setWant_it(int want_it) {
		this.want_it = want_it;
	}

	public int getGreat_find() {
		return great_find;
	}

	public void setGreat_find(int great_find) {
		this.great_find = great_find;
	}

}
