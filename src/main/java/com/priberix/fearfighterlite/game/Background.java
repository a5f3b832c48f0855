/*
 * Scrolls a backdrop built from two textures. While playing, y falls 100 units per second and
 * wraps from below -2720 back to 1120. From that y, draw picks which texture slices fill the
 * 480x800 screen.
 */
package com.priberix.fearfighterlite.game;

import com.priberix.fearfighterlite.framework.gl.SpriteBatcher;
import com.priberix.fearfighterlite.framework.math.Vector2;

public class Background extends Entity {
	
    public Background(GameActivity game, Vector2 position) {
		super(game);
		this.position.set(position);
	}

	@Override
    public void update(float deltaTime) {
        if(game.phase == GameActivity.Phase.playing) {
        	position.y -= 100*deltaTime;	
        	// After the wrap y stays within about -2720..1120; e.g. y=-2721 jumps to 1120.
        	if(position.y < -2720){
        		position.y = 1120;
        	}
        }
    }

	@Override
	public void draw(SpriteBatcher batcher) {
		
		// Above -800 the first texture leads. Once y is negative, the second texture's slice is
		// also drawn above it, centred at 1200+y; e.g. y=-400 puts that centre at the top edge,
		// 800.
		if(position.y > -800){
		
		batcher.beginBatch(Assets.background1);
		Assets.backgroundRegion1.set(0, position.y, 480, 800);
		batcher.drawSprite(480/2, 800/2, 480, 800, Assets.backgroundRegion1);
		batcher.endBatch();
		if(position.y < 0){
		
		batcher.beginBatch(Assets.background2);
		Assets.backgroundRegion2.set(0, 1120, 480, 800);
		batcher.drawSprite(480/2, 400+800f+position.y, 480, 800, Assets.backgroundRegion2);
		batcher.endBatch();
		}
		}
		else
		{
		batcher.beginBatch(Assets.background2);
		Assets.backgroundRegion2.set(0, 800+position.y+1120, 480, 800);
		batcher.drawSprite(480/2, 800/2, 480, 800, Assets.backgroundRegion2);
		batcher.endBatch();
		if(position.y < -1920){
			
			batcher.beginBatch(Assets.background1);
			Assets.backgroundRegion1.set(0, 1120, 480, 800);
			batcher.drawSprite(480/2, 400+800f+position.y+1920, 480, 800, Assets.backgroundRegion1);
			batcher.endBatch();
			}
		}
	}

}
