/*
 * Poolable scene actor for a scrolling obstacle: init sets its hit type, size and position offsets
 * from index, act slides it left by a shared static speed, draw renders it once its x is at most
 * 800, and handleCollide tests a triangle inside its bounds against a caller's convex polygon.
 * Call init after taking it from a pool, since reset only clears actions, scale, iceIndex and
 * blockIndex.
 */
package com.doodlemobile.item;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

public class Obstacle extends Actor implements Pool.Poolable {
	public static final int dangerous = 0;
	public static final int unKnown = -1;
	public static final int safe = 1;
	public TextureRegion region;
	public int type;
	public int index;
	public int blockIndex;
	public float heightSize = 1f;
	String TAG = "Obstacle";
	/**
	 * Static, so one value moves every obstacle at once.
	 */
	public static float speed;
	public static float iceBrakeCenter;
	float[] vertices = new float[6];
	Polygon polygon = new Polygon();
	public TextureRegion lian;
	public TextureRegion lian2;
	public TextureRegion regionBlock;
	public float startY;
	public int iceIndex = 0;

	public void init(int index, TextureRegion region, float x, float y,
			int heightNumber) {
		this.region = region;
		this.index = index;
		clearActions();
		setVisible(true);
		// Defaults to unKnown; only cases that set dangerous change it, so indexes 7, 8, 12, 13,
		// 14 and unlisted ones stay unKnown.
		type = unKnown;
		heightSize = heightNumber;
		setPosition(x, y);
		switch (index) {
		case 1:// 火
			type = dangerous;
			break;
		case 2:// 雪人
			heightSize = 0.5f;
			type = dangerous;
			break;
		case 3:// 吹雪
			heightSize = 0.5f;
			translate(0, 20);
			type = dangerous;
			break;
		case 4:// 立式轰炸机
			type = dangerous;
			break;
		case 6:// 冰2
			type = dangerous;
			break;
		case 7:// 冰刺
			heightSize = 0.45f;
			break;
		case 8:// 冰刺蒙板
			translate(0, 22);
			heightSize = 0.45f;
			break;
		case 9:// 匕首暴风雪
			heightSize = 0.9f;
			type = dangerous;
			break;
		case 12:// 上冰2
			heightSize = 0.45f;
			break;
		case 13:// 上冰蒙版2
			translate(0, 22);
			heightSize = 0.45f;
			break;
		case 14:// 冰块
			translate(10, 10);
			break;
		case 15:// 尖刺
			translate(0, 30);
			heightSize = 0.25f;
			type = unKnown;
			break;
		case 16:// 闪电
			translate(15, 0);
			type = dangerous;
			break;
		default:
			break;
		}
		// Height scales a 40-unit square, e.g. index 3 gives 40x20 after its y was raised 20.
		setSize(40, heightSize * 40);
		// Index 14 overrides to a fixed 20x20 whatever heightNumber was.
		if (index == 14) {
			setSize(20, 20);
		}
		if (index == 16) {
			setWidth(10);
			setOriginX(getWidth() / 2);
		}
		// Taken after the per-index offsets, so it holds the adjusted y.
		startY = getY();
	}

	void move(float dt) {
		// Moves left speed units per second, e.g. speed 200 over a 0.016 s frame shifts it 3.2
		// units.
		translate(-dt * speed, 0);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		move(delta);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (getX() < 800 + 1) {
			if (index == 14) {
				// reset puts blockIndex at 0, so regionBlock is drawn unless a caller sets it
				// negative.
				if (blockIndex < 0) {
					batch.draw(region, getX(), getY());
				} else {
					batch.draw(regionBlock, getX(), getY());
				}
				
			} else {
				batch.draw(region, getX(), getY(), region.getRegionWidth() / 2f,
						region.getRegionHeight() / 2f, getWidth(), getHeight(),
						getScaleX(), getScaleY(), 0);
			}
			
			// Index 10 also stacks lian and lian2 one and two heights above, shifted 14 right.
			if (index == 10) {
				batch.draw(lian, getX() + 14, getY() + getHeight(), 0, 0,
						lian.getRegionWidth(), getHeight(), 1, 1, 0);
				batch.draw(lian2, getX() + 14, getY() + getHeight() * 2,
						0, 0, lian2.getRegionWidth(), getHeight(), 1, 1, 0);
			}
		}
	}

	@Override
	public void reset() {
		clearActions();
		setScale(1f);
		iceIndex = 0;
		blockIndex = 0;
	}

	boolean handleCollide(Polygon polygon1) {
		boolean inter = false;
		if (polygon != null) {
			// triangular hit area inside the obstacle's bounds
			vertices[0] = getX()+3;
			vertices[1] = getY();
			vertices[2] = getX()+22;
			vertices[3] = getTop()-3;
			vertices[4] = getRight()-2;
			vertices[5] = getY();
			polygon.setVertices(vertices);
			inter = Intersector.overlapConvexPolygons(polygon, polygon1);
		}
		return inter;
	}
}
