/*
 * Spawns, updates, draws and scales enemies for the current stage, working on game.enemies and
 * game.random held by GameActivity. update rolls a spawn through addRandomEnemy, then advances
 * each enemy and drops those flagged removed. draw renders them all in one batch of the fighters
 * texture. Enemy health lives in static MAX_HEALTH fields shared by every instance; initEnemies
 * sets them and upgradeEnemies raises them. game is transient, so a deserialized manager needs
 * restore before use.
 */
package com.priberix.fearfighterlite.game;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Vector2;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.F35;
import com.priberix.fearfighterlite.game.entities.cityenemies.Mi24;
import com.priberix.fearfighterlite.game.entities.cityenemies.Mig23;
import com.priberix.fearfighterlite.game.entities.cityenemies.Mig39;
import com.priberix.fearfighterlite.game.entities.cityenemies.TU160;
import com.priberix.fearfighterlite.game.entities.forestenemies.L39Albatros;
import com.priberix.fearfighterlite.game.entities.forestenemies.Mig21;
import com.priberix.fearfighterlite.game.entities.forestenemies.Mig31;
import com.priberix.fearfighterlite.game.entities.forestenemies.SU27;
import com.priberix.fearfighterlite.game.entities.forestenemies.SU47;
import com.priberix.fearfighterlite.game.entities.forestenemies.T4;
import com.priberix.fearfighterlite.game.entities.forestenemies.WZ10;
import com.priberix.fearfighterlite.game.entities.seaenemies.KA32;
import com.priberix.fearfighterlite.game.entities.seaenemies.Mig29Sea;
import com.priberix.fearfighterlite.game.entities.seaenemies.PakFat50;
import com.priberix.fearfighterlite.game.entities.seaenemies.SU34;
import com.priberix.fearfighterlite.game.entities.seaenemies.SU35;
import com.priberix.fearfighterlite.game.entities.seaenemies.TU22;
import com.priberix.fearfighterlite.game.entities.seaenemies.Yak141;

import java.io.Serializable;
import java.util.Iterator;

public class EnemyManager implements Serializable{

	public EnemyManager(GameActivity game) {
		super();
		this.game = game;
		
	}

	int type;
	transient GameActivity game;
	boolean temp = false;
    /**
     * Last enemy visited by update; it is not cleared afterwards.
     */
    Enemy e;
	public void update(float deltaTime) {
		// An empty field always spawns, since chance is 1000. Otherwise the chance per update is
		// (sectionCount+2)/1000, capped at 15/1000.
		if(!game.isSectionFinished){
			if(game.enemies.size() == 0)
				addRandomEnemy(game.currentStage,1000);
			else
				addRandomEnemy(game.currentStage,Math.min(game.sectionCount+2, 15));
						
		}
		// The iterator's remove lets flagged enemies leave the list during the loop without a
		// ConcurrentModificationException.
		Iterator<Enemy> i = game.enemies.iterator();
		while(i.hasNext()){
			e = i.next();
			e.update(deltaTime);
			if(e.isRemoved){
				i.remove();
			}
		}
			
		}
	/**
	 * chance is out of 1000; values of 1000 or more always spawn.
	 */
	public void addRandomEnemy(int stage, int chance) {
		// Stages other than 0, 1 and 2 can pass this roll but add nothing.
		if(game.random.nextInt(1000)<chance) {
			switch (stage) {
			case 0:
				// Types unlock one per section: sectionCount 0 allows only type 0, 2 allows 0..2,
				// and 5 or more allows all six.
				type = game.random.nextInt(Math.min(6, game.sectionCount+1));
				switch (type) {
				case 0:
					game.enemies.add(new Yak141(game));
					
					break;
				case 1:
					// Random x in 40..459, at y 800.
					game.enemies.add(new SU35(game,new Vector2(game.random.nextInt(420)+40, 800)));
					
					break;
				case 2:
					game.enemies.add(new SU34(game));
					break;
				case 3:
					game.enemies.add(new KA32(game));
					break;
				case 4:
					game.enemies.add(new PakFat50(game,new Vector2(game.random.nextInt(420)+40, 800)));
					break;
				case 5:
					// Half the time this type spawns nothing.
					if(!game.random.nextBoolean()){
						boolean isLeftPack = game.random.nextBoolean();
						// Type 5 needs sectionCount of at least 5, so nextInt(sectionCount) gets a
						// positive bound here. The bound is re-rolled on every pass, so the pack
						// has one to three jets. Each further jet sits 40 farther outward and 110
						// higher; e.g. a left pack uses x 50, 10, -30 at y 800, 910, 1020.
						for(int i = 0; i< Math.min(game.random.nextInt(game.sectionCount)+1, 3); i++){
							if(isLeftPack)
								game.enemies.add(new Mig29Sea(game,new Vector2(50 - i*40, 800 + i*110)));
							else
								game.enemies.add(new Mig29Sea(game,new Vector2(430 + i*40 , 800 + i*110)));
						}
						
					}
					break;
				default:
					break;
				}
				break;
			case 1:
				type = game.random.nextInt(Math.min(6, game.sectionCount+1));
				switch (type) {
				case 0:
					game.enemies.add(new L39Albatros(game));
					break;
				case 1:
					game.enemies.add(new SU47(game,new Vector2(game.random.nextInt(420)+40, 800)));
					break;
				case 2:
					game.enemies.add(new Mig31(game,new Vector2(game.random.nextInt(420)+40, 800)));
					break;
				case 3:
					game.enemies.add(new WZ10(game));
					break;
				case 4:
					game.enemies.add(new SU27(game));
					break;
				case 5:
					if(!game.random.nextBoolean()){
						boolean isLeftPack = game.random.nextBoolean();
						// Same pack rule as stage 0, with Mig21 jets.
						for(int i = 0; i< Math.min(game.random.nextInt(game.sectionCount)+1, 3); i++){
							if(isLeftPack)
								game.enemies.add(new Mig21(game,new Vector2(50 - i*40, 800 + i*110)));
							else
								game.enemies.add(new Mig21(game,new Vector2(430 + i*40 , 800 + i*110)));
						}
						
					}
				default:
					break;
				}
				
				break;
				
			case 2:
				// Stage 2 has no pack type; its type 5 is a single PakFat50.
				type = game.random.nextInt(Math.min(6, game.sectionCount+1));
				switch (type) {
				case 0:
					game.enemies.add(new Yak141(game));
					break;
				case 1:
					game.enemies.add(new Mig23(game,new Vector2(game.random.nextInt(420)+40, 800)));
					break;
				case 2:
					game.enemies.add(new Mig39(game));
					break;
				case 3:
					game.enemies.add(new Mi24(game));
					break;
				case 4:
					game.enemies.add(new SU27(game));
					break;
				case 5:
					game.enemies.add(new PakFat50(game,new Vector2(game.random.nextInt(420)+40, 800)));
					break;
				default:
					break;
				}
				
				break;
			}
		}
		}
	

	public void draw(SpriteBatcher batcher) {
		// Skips beginBatch and endBatch when there is nothing to draw.
		if(game.enemies.size() > 0){
			batcher.beginBatch(Assets.fighters);
			for (Enemy enemy : game.enemies) {
				enemy.draw(batcher);
			}
			batcher.endBatch();
			}
	}

	/**
	 * Resets each stage enemy's MAX_HEALTH to its base, then adds 2*i for each i from 2 to
	 * sectionCount, and 20 times that for TU160, TU22 or T4. E.g. stage 0 at sectionCount 4 adds
	 * 4+6+8=18, giving Yak141 27 and TU160 250+360=610. Yak141, SU27 and PakFat50 appear in more
	 * than one stage with different bases, so their values hold only for the stage this call last
	 * ran for.
	 */
	public static void initEnemies(GameActivity game){
		// F35 health is fixed whatever the stage or section.
		F35.MAX_HEALTH = 90000;
		switch (game.currentStage) {
		case 0:
			Yak141.MAX_HEALTH = 9;
			SU34.MAX_HEALTH = 12;
			SU35.MAX_HEALTH = 15;
			KA32.MAX_HEALTH = 8;
			PakFat50.MAX_HEALTH = 20;
			Mig29Sea.MAX_HEALTH = 12;
			TU160.MAX_HEALTH = 250;
			break;
		case 1:
			L39Albatros.MAX_HEALTH = 9;
			SU47.MAX_HEALTH = 12;
			Mig31.MAX_HEALTH = 15;
			WZ10.MAX_HEALTH = 8;
			SU27.MAX_HEALTH = 20;
			Mig21.MAX_HEALTH = 10;
			TU22.MAX_HEALTH = 230;
			break;
		case 2:
			Yak141.MAX_HEALTH = 9;
			SU27.MAX_HEALTH = 12;
			Mig39.MAX_HEALTH = 15;
			Mi24.MAX_HEALTH = 8;
			Mig23.MAX_HEALTH = 20;
			PakFat50.MAX_HEALTH = 15;
			T4.MAX_HEALTH = 250;
			break;
		default:
			break;
		}
		
		for(int i = 2; i < (game.sectionCount)+1; i++) {
			int h = 2*i;
			switch (game.currentStage) {
			case 0:
				Yak141.MAX_HEALTH += h;
				SU34.MAX_HEALTH += h;
				SU35.MAX_HEALTH += h;
				KA32.MAX_HEALTH += h;
				PakFat50.MAX_HEALTH += h;
				Mig29Sea.MAX_HEALTH += h;
				TU160.MAX_HEALTH += 20*h;
				break;
			case 1:
				L39Albatros.MAX_HEALTH += h;
				SU47.MAX_HEALTH += h;
				Mig31.MAX_HEALTH += h;
				WZ10.MAX_HEALTH += h;
				SU27.MAX_HEALTH += h;
				Mig21.MAX_HEALTH += h;
				TU22.MAX_HEALTH += 20*h;
				break;
			case 2:
				Yak141.MAX_HEALTH += h;
				SU27.MAX_HEALTH += h;
				Mig39.MAX_HEALTH += h;
				Mi24.MAX_HEALTH += h;
				Mig23.MAX_HEALTH += h;
				PakFat50.MAX_HEALTH += h;
				T4.MAX_HEALTH += 20*h;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Adds the next term of initEnemies' sum, 2*sectionCount (20 times that for TU160, TU22, T4).
	 * Calling it once right after sectionCount rises by one leaves the values equal to initEnemies
	 * at the new count; e.g. moving to section 5 adds 10.
	 */
	public static void upgradeEnemies(GameActivity game) {
		int h = 2*game.sectionCount;
		switch (game.currentStage) {
		case 0:
			Yak141.MAX_HEALTH += h;
			SU34.MAX_HEALTH += h;
			SU35.MAX_HEALTH += h;
			KA32.MAX_HEALTH += h;
			PakFat50.MAX_HEALTH += h;
			Mig29Sea.MAX_HEALTH += h;
			TU160.MAX_HEALTH += 20*h;
			break;
		case 1:
			L39Albatros.MAX_HEALTH += h;
			SU47.MAX_HEALTH += h;
			Mig31.MAX_HEALTH += h;
			WZ10.MAX_HEALTH += h;
			SU27.MAX_HEALTH += h;
			Mig21.MAX_HEALTH += h;
			TU22.MAX_HEALTH += 20*h;
			break;
		case 2:
			Yak141.MAX_HEALTH += h;
			SU27.MAX_HEALTH += h;
			Mig39.MAX_HEALTH += h;
			Mi24.MAX_HEALTH += h;
			Mig23.MAX_HEALTH += h;
			PakFat50.MAX_HEALTH += h;
			T4.MAX_HEALTH += 20*h;
			break;
		default:
			break;
		}
	}
        
        /**
         * Required after deserialization, since game is transient and comes back null.
         */
        public void restore(GameActivity game){
            this.game=game;
        }
}
