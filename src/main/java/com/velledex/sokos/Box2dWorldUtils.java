package com.velledex.sokos;

import com.velledex.sokos.elements.BodyData;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Arrays;

public class Box2dWorldUtils {

	/**
	 * Creates and returns a world with default properties.
	 *
	 * @return world
	 */
	public static World createWorld() {
		// Uses WORLD_GRAVITY, which is zero. The second argument lets resting bodies sleep.
		return new World(Constants.WORLD_GRAVITY, true);
	}

	/**
	 * The angle is in radians and is converted to degrees for Polygon.rotate. The vertices are
	 * built around (0,0), so the rotation turns about the rectangle's centre, which setPosition
	 * then places at the rectangle's centre.
	 */
	public static Polygon rectangleToPolygon(Rectangle rectangle, float angle) {
		float hf_w = rectangle.getWidth() / 2;
		float hf_h = rectangle.getHeight() / 2;

		float[] vertices =
				new float[]{-hf_w, hf_h,// top left
				            hf_w, hf_h,// top right
				            hf_w, -hf_h,// bottom right
				            -hf_w, -hf_h,// bottom left
		};
		Polygon polygon = new Polygon(vertices);
		polygon.rotate((float) Math.toDegrees(angle));
		polygon.setPosition(rectangle.getX() + hf_w, rectangle.getY() + hf_h);
		return polygon;
	}

	/**
	 * Tests segment A–B against every edge of each body's rotated rectangle and returns the hit
	 * nearest to A. Returns null if nothing is hit or the array is empty. Every body needs body
	 * data in the stage.
	 */
	public static Vector2 myRayCast(Vector2 vectorA, Vector2 vectorB, Body[] allBodies, GameStage stage) {
		Vector2 closestHitpoint = null;
		float currentDistance = -1;
		for (int i = 0; i < allBodies.length; i++) {
			Body body = allBodies[i];
			Rectangle bodyRectangle = stage.getBodyData(body).getRectangle();
			Polygon polygonToMatch = rectangleToPolygon(bodyRectangle, body.getAngle());

			float[] transformedVertices = polygonToMatch.getTransformedVertices();
			// Repeats the first vertex at the end to close the outline: 4 corners become 10
			// floats, so the last edge runs from corner 4 back to corner 1.
			float[] closedVertices = Arrays.copyOf(transformedVertices, transformedVertices.length + 2);
			closedVertices[closedVertices.length - 2] = transformedVertices[0];
			closedVertices[closedVertices.length - 1] = transformedVertices[1];

			// Each pass uses points (j-3, j-2) and (j-1, j). With 10 floats, j = 3, 5, 7, 9 gives
			// the four edges.
			for (int j = 3; j < closedVertices.length; j += 2) {
				Vector2 intersection = new Vector2();
				boolean intersects = Intersector.intersectSegments(
						vectorA, vectorB,
						new Vector2(closedVertices[j - 3], closedVertices[j - 2]), new Vector2(closedVertices[j - 1], closedVertices[j]),
						intersection
				);
				if (intersects) {
					float thisDistance = intersection.cpy().sub(vectorA).len();
					// Strict comparison, so on equal distances the earlier hit is kept.
					if (closestHitpoint == null || thisDistance < currentDistance) {
						closestHitpoint = intersection;
						currentDistance = thisDistance;
					}
				}
			}
		}
		return closestHitpoint;
	}

	/**
	 * Gets all bodies from world and puts them in an array.
	 *
	 * @param world world to get bodies from
	 * @return array of bodies
	 */
	public static Array<Body> getAllBodies(World world) {
		// A new array is created on each call, so the result is not shared between callers.
		Array<Body> bodies = new Array<Body>();
		world.getBodies(bodies);
		return bodies;
	}

	/**
	 * Gets all bodies of given type.
	 *
	 * @param bodyType body type
	 * @param allBodies array of all bodies from where to look
	 * @return array of filtered bodies
	 */
	public static Body[] getAllBodiesOfType(BodyData.BodyType bodyType, Body[] allBodies, GameStage stage) {
		// Keeps the input order. An empty input gives an empty array.
		ArrayList<Body> filteredArray = new ArrayList<Body>();
		// iterate over all given bodies
		for (int i = 0; i < allBodies.length; i++) {
			Body body = allBodies[i];
			if (stage.getBodyData(body).getType() == bodyType) {
				filteredArray.add(body);
			}
		}
		// return new array that complies to the bodyType
		return filteredArray.toArray(new Body[filteredArray.size()]);
	}

	/**
	 * Same filter as above, but returns the list instead of an array.
	 */
	public static ArrayList<Body> getAllBodiesOfTypeArray(BodyData.BodyType bodyType, Body[] allBodies, GameStage stage) {
		ArrayList<Body> filteredArray = new ArrayList<Body>();
		// iterate over all given bodies
		for (int i = 0; i < allBodies.length; i++) {
			Body body = allBodies[i];
			if (stage.getBodyData(body).getType() == bodyType) {
				filteredArray.add(body);
			}
		}
		// return new array that complies to the bodyType
		return filteredArray;
	}


	/**
	 * Overload for a libGDX Array, e.g. the result of getAllBodies.
	 */
	public static ArrayList<Body> getAllBodiesOfTypeArray(BodyData.BodyType bodyType, Array<Body> allBodies, GameStage stage) {
		ArrayList<Body> filteredArray = new ArrayList<Body>();
		// iterate over all given bodies
		for (int i = 0; i < allBodies.size; i++) {
			Body body = allBodies.get(i);
			if (stage.getBodyData(body).getType() == bodyType)
				filteredArray.add(body);
		}
		// return new array that complies to the bodyType
		return filteredArray;
	}


	/**
	 * Gives back all bodies which are of the same type
	 * (hard or soft).
	 *
	 * @param hard boolean if hard or soft
	 * @param allBodies array of bodies to filter
	 * @return array of filtered bodies
	 */
	public static Body[] getAllBodiesByHard(boolean hard, Body[] allBodies, GameStage stage) {
		// Keeps bodies whose isHard() equals the flag, in input order.
		ArrayList<Body> filteredArray = new ArrayList<Body>();
		// iterate over all given bodies
		for (int i = 0; i < allBodies.length; i++) {
			Body body = allBodies[i];
			if (stage.getBodyData(body).isHard() == hard) {
				filteredArray.add(body);
			}
		}
		// return new array that complies to the bodyType
		return filteredArray.toArray(new Body[filteredArray.size()]);
	}

	public static Body[] getAllBodiesByHard(boolean hard, Array<Body> allBodies, GameStage stage) {
		ArrayList<Body> filteredArray = new ArrayList<Body>();
		// iterate over all given bodies
		for (int i = 0; i < allBodies.size; i++) {
			Body body = allBodies.get(i);
			if (stage.getBodyData(body).isHard() == hard) {
				filteredArray.add(body);
			}
		}
		// return new array that complies to the bodyType
		return filteredArray.toArray(new Body[filteredArray.size()]);
	}
}
