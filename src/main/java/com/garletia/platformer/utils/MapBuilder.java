/*
 * Reads named object layers of a Tiled map and turns them into game content: static obstacle
 * bodies from "obstacles", point lights from "lights", scene2d actors from "actors", and joints
 * plus observer links from "connections". The static field ppt is set by buildShapes and read by
 * the private shape converters, which divide map pixel coordinates by it, so they only work on the
 * value from the latest buildShapes call. buildConnections looks actors up by name on the stage,
 * so the actors it names must already be there, as buildActors puts them. In the lights, actors
 * and connections layers, objects are matched by name case-insensitively, and every object needs a
 * name.
 */
package com.garletia.platformer.utils;

import box2dLight.PointLight;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.gameplay.actors.BodyProvider;
import com.garletia.platformer.gameplay.actors.Boulder;
import com.garletia.platformer.gameplay.actors.Crate;
import com.garletia.platformer.gameplay.actors.JointActor;
import com.garletia.platformer.gameplay.actors.Lever;
import com.garletia.platformer.gameplay.actors.ObservableProvider;
import com.garletia.platformer.gameplay.actors.Plank;
import com.garletia.platformer.gameplay.actors.Player;
import com.garletia.platformer.gameplay.actors.PressurePlate;
import com.garletia.platformer.physics.ColliderData;
import com.garletia.platformer.physics.ColliderType;

import java.util.Observer;

public class MapBuilder
{
    /**
     * The _pixels value of the latest buildShapes call, the divisor from map pixels to world
     * units.
     */
    private static float ppt = 0;

    /**
     * Creates {@link Body}s from the {@link MapObject}s of the given {@link TiledMap}
     * @param _map The {@link TiledMap} from which to read the {@link MapObject}s.
     * @param _pixels The pixels per tile.
     * @param _world The {@link World} in which to create the bodies.
     * @return An {@link Array} containing all the created {@link Body}s.
     */
    public static Array<Body> buildShapes(TiledMap _map, float _pixels, World _world)
    {
        ppt = _pixels;
        // The map must contain a layer named "obstacles".
        MapObjects objects = _map.getLayers().get("obstacles").getObjects();
        Array<Body> bodies = new Array<>();

        for(MapObject object : objects)
        {
            Shape shape;

            // Texture objects are skipped, and so are ellipses and any other type that falls to
            // the final else.
            if(object instanceof TextureMapObject)
            {
                continue;
            }

            if(object instanceof RectangleMapObject)
            {
                shape = getRectangle((RectangleMapObject)object);
            }

            else if(object instanceof PolygonMapObject)
            {
                shape = getPolygon((PolygonMapObject)object);
            }

            else if(object instanceof PolylineMapObject)
            {
                shape = getPolyline((PolylineMapObject)object);
            }

            else if(object instanceof CircleMapObject)
            {
                shape = getCircle((CircleMapObject)object);
            }

            else
            {
                continue;
            }

            // Each shape gets its own static body at the origin; the shape's geometry already
            // holds its map position, so no body position is set.
            BodyDef bd = new BodyDef();
            bd.type = BodyDef.BodyType.StaticBody;
            FixtureDef fd = new FixtureDef();
            fd.shape = shape;
            fd.density = 1f;
            Body body = _world.createBody(bd);
            // Fixtures are tagged OBSTACLE, and the shape is disposed only after createFixture has
            // copied it.
            body.createFixture(fd).setUserData(new ColliderData(ColliderType.OBSTACLE));
            bodies.add(body);
            shape.dispose();
        }

        return bodies;
    }

    public static Array<Actor> buildLights(TiledMap _map, Stage _stage)
    {
        MapObjects objects = _map.getLayers().get("lights").getObjects();
        Array<Actor> actors = new Array<>();
        float scale = Constants.tiledScale;

        for (MapObject object : objects)
        {
            // Each pointLight must be a rectangle with numeric string properties r, g, b and
            // distance; a missing or non-numeric one makes parseFloat throw.
            if(object.getName().equalsIgnoreCase("pointLight"))
            {
                RectangleMapObject _object = (RectangleMapObject) object;
                Vector2 pos = new Vector2();
                // The center is scaled by tiledScale here and divided by boxScale when set, e.g.
                // center (64, 32) becomes (64, 32) times tiledScale over boxScale.
                _object.getRectangle().getCenter(pos).scl(scale);
                // The light is registered with MyGame.lights and uses 360 rays, alpha 1 and a
                // fixed softness length of 16.
                PointLight light = new PointLight(MyGame.lights, 360);
                light.setColor(
                        Float.parseFloat((String) object.getProperties().get("r")),
                        Float.parseFloat((String) object.getProperties().get("g")),
                        Float.parseFloat((String) object.getProperties().get("b")),
                        1f
                );
                light.setDistance(Float.parseFloat((String) object.getProperties().get("distance")));
                light.setSoftnessLength(16f);
                light.setPosition(pos.scl(1f / Constants.boxScale));
            }
        }

        return actors;
    }

    /**
     * Creates Actors from the objects of the "actors" layer of the given {@link TiledMap}.
     * @param _map The {@link TiledMap} from which to read the objects.
     * @param _stage The stage in which to add the {@link Actor}s.
     * @return An {@link Array} containing all the created {@link Actor}s.
     */
    public static Array<Actor> buildActors(TiledMap _map, Stage _stage)
    {
        MapObjects objects = _map.getLayers().get("actors").getObjects();
        Array<Actor> actors = new Array<>();
        float scale = Constants.tiledScale;
        // Only the first object named player spawns; later ones match no branch and are skipped.
        boolean playerSpawned = false;

        for(MapObject object : objects)
        {
            // Each branch casts to the type its name implies, so a crate drawn as anything but a
            // rectangle throws ClassCastException; the new actor is appended, then the last array
            // element is added to _stage.
            if(object.getName().equalsIgnoreCase("crate"))
            {
                RectangleMapObject _object = (RectangleMapObject) object;
                Vector2 pos = new Vector2();
                // Crates, planks, levers and pressure plates sit at the rectangle center; sizes
                // are width and height times tiledScale.
                _object.getRectangle().getCenter(pos).scl(scale);
                actors.add(new Crate(pos, new Vector2(_object.getRectangle().width * scale, _object.getRectangle().height * scale)));
                _stage.addActor(actors.get(actors.size - 1));
            }
            else if (object.getName().equalsIgnoreCase("boulder"))
            {
                EllipseMapObject _object = (EllipseMapObject) object;
                // Half the width and height is added to the ellipse's x and y: x 10 with width 4
                // gives 12, then scaled by tiledScale.
                Vector2 pos = new Vector2(
                        (_object.getEllipse().x * scale + (_object.getEllipse().width * scale) / 2),
                        (_object.getEllipse().y * scale + (_object.getEllipse().height * scale) / 2)
                );
                // Radius is half the scaled width; the ellipse height plays no part in the
                // boulder's size.
                actors.add(new Boulder(pos, (_object.getEllipse().width * scale) / 2));
                _stage.addActor(actors.get(actors.size - 1));
            }
            else if (object.getName().equalsIgnoreCase("plank"))
            {
                RectangleMapObject _object = (RectangleMapObject) object;
                Vector2 pos = new Vector2();
                _object.getRectangle().getCenter(pos).scl(scale);
                // Planks, levers and pressure plates also receive the object's "name" property.
                actors.add(new Plank((String)object.getProperties().get("name"), pos,
                        new Vector2(_object.getRectangle().width * scale, _object.getRectangle().height * scale)));
                _stage.addActor(actors.get(actors.size - 1));
            }
            else if (object.getName().equalsIgnoreCase("lever"))
            {
                RectangleMapObject _object = (RectangleMapObject) object;
                Vector2 pos = new Vector2();
                _object.getRectangle().getCenter(pos).scl(scale);
                actors.add(new Lever((String)object.getProperties().get("name"), pos));
                _stage.addActor(actors.get(actors.size - 1));
            }
            else if (object.getName().equalsIgnoreCase("pressurePlate"))
            {
                RectangleMapObject _object = (RectangleMapObject) object;
                Vector2 pos = new Vector2();
                _object.getRectangle().getCenter(pos).scl(scale);
                actors.add(new PressurePlate((String)object.getProperties().get("name"), pos,
                        new Vector2(_object.getRectangle().width * scale, _object.getRectangle().height * scale)));
                _stage.addActor(actors.get(actors.size - 1));
            }
            else if (object.getName().equalsIgnoreCase("player") && !playerSpawned)
            {
                playerSpawned = true;
                RectangleMapObject _object = (RectangleMapObject) object;
                // The player is placed at the rectangle's x and y times tiledScale, not at its
                // center like the other actors.
                actors.add(new Player(new Vector2(_object.getRectangle().x * scale, _object.getRectangle().y * scale)));
                _stage.addActor(actors.get(actors.size - 1));
            }
        }

        return actors;
    }

    /**
     * Makes two passes over the "connections" layer: every revoluteJoint object first becomes a
     * JointActor on the stage, then every observer object links an observable actor to an observer
     * actor.
     */
    public static void buildConnections(TiledMap _map, Stage _stage)
    {
        MapObjects objects = _map.getLayers().get("connections").getObjects();
        float scale = Constants.tiledScale;

        for(MapObject object : objects)
        {
            if(object.getName().equalsIgnoreCase("revoluteJoint"))
            {
                RectangleMapObject _object = (RectangleMapObject) object;
                Vector2 anchor = new Vector2();
                // The anchor is the rectangle center times tiledScale, with no boxScale division
                // here.
                _object.getRectangle().getCenter(anchor);
                anchor.scl(scale);
                String actorNameA = (String)object.getProperties().get("actorA");
                String actorNameB = (String)object.getProperties().get("actorB");
                Body bodyA = ((BodyProvider)_stage.getRoot().findActor(actorNameA)).getBody();
                Body bodyB = null;
                // actorB must be present; the literal string "null" pins actorA's body to
                // MyGame.staticBody, otherwise actorB, like actorA, must name an existing
                // BodyProvider actor or the lookup throws.
                if(actorNameB.equals("null"))
                {
                    bodyB = MyGame.staticBody;
                }
                else
                {
                    bodyB = ((BodyProvider)_stage.getRoot().findActor(actorNameB)).getBody();
                }
                _stage.addActor(new JointActor((String)object.getProperties().get("name"), JointDef.JointType.RevoluteJoint, bodyA, bodyB, anchor));
            }
        }

        for (MapObject object : objects)
        {
            if(object.getName().equalsIgnoreCase("observer"))
            {
                String nameObserver = (String)object.getProperties().get("observer");
                String nameObservable = (String)object.getProperties().get("observable");
                Actor observer = _stage.getRoot().findActor(nameObserver);
                Actor observable = _stage.getRoot().findActor(nameObservable);

                // Unlike joints, observer pairs with a name that is not found are skipped; found
                // actors must implement java.util.Observer and ObservableProvider or the casts
                // throw.
                if(observer == null || observable == null) continue;
                Observer myObserver = (Observer)observer;
                ObservableProvider myObservable = (ObservableProvider) observable;
                // Registers the observer actor on the Observable its partner provides, so
                // notifications from that Observable reach the observer actor.
                myObservable.getObservable().addObserver(myObserver);
            }
        }
    }

    // region Private polygons methods

    /**
     * Gets a {@link PolygonShape} from the given {@link RectangleMapObject}.
     * @param _rectangleObject The {@link RectangleMapObject} to use for the {@link PolygonShape}'s dimensions.
     * @return The {@link PolygonShape} corresponding to the {@link RectangleMapObject}.
     */
    private static PolygonShape getRectangle(RectangleMapObject _rectangleObject)
    {
        Rectangle rectangle = _rectangleObject.getRectangle();
        PolygonShape polygon = new PolygonShape();

        // Center and half extents are divided by ppt: x 32, y 64, width 32, height 16 with ppt 32
        // give center (1.5, 2.25) and half extents (0.5, 0.25).
        Vector2 center = new Vector2( (rectangle.x + rectangle.width * .5f) / ppt,
                (rectangle.y + rectangle.height * .5f) / ppt);
        polygon.setAsBox(rectangle.width * .5f / ppt,
                rectangle.height * .5f / ppt,
                center,
                0f);

        return polygon;
    }

    private static CircleShape getCircle(CircleMapObject _circleObject)
    {
        Circle circle = _circleObject.getCircle();
        CircleShape circleShape = new CircleShape();
        // Radius and center are divided by ppt, and the center becomes the shape's local position
        // on a body at the origin.
        circleShape.setRadius(circle.radius / ppt);
        circleShape.setPosition(new Vector2(circle.x / ppt, circle.y / ppt));

        return circleShape;
    }

    /**
     * Gets a {@link PolygonShape} from the given {@link PolygonMapObject}
     * @param _polygonObject The {@link PolygonMapObject} from which to get the points.
     * @return the {@link PolygonShape} corresponding to the {@link PolygonMapObject}
     */
    private static PolygonShape getPolygon(PolygonMapObject _polygonObject)
    {
        PolygonShape polygon = new PolygonShape();
        // getTransformedVertices applies the object's own position, rotation and scale, so the
        // values are map pixels before division by ppt.
        float[] vertices = _polygonObject.getPolygon().getTransformedVertices();

        float[] worldVertices = new float[vertices.length];

        for (int i = 0; i < vertices.length; ++i)
        {
            System.out.println(vertices[i]);
            // Each flat entry is divided by ppt, e.g. with ppt 32 a vertex (64, 96) becomes (2,
            // 3).
            worldVertices[i] = vertices[i] / ppt;
        }

        polygon.set(worldVertices);
        return polygon;
    }

    /**
     * Gets a {@link ChainShape} from the given {@link PolylineMapObject}
     * @param _polylineObject The {@link PolylineMapObject} from which to get the points.
     * @return The {@link ChainShape} corresponding to the {@link PolylineMapObject}
     */
    private static ChainShape getPolyline(PolylineMapObject _polylineObject)
    {
        float[] vertices = _polylineObject.getPolyline().getTransformedVertices();
        // Flat x, y pairs become one Vector2 each, so six floats give three points.
        Vector2[] worldVertices = new Vector2[vertices.length / 2];

        for (int i = 0; i < vertices.length / 2; ++i)
        {
            worldVertices[i] = new Vector2();
            worldVertices[i].x = vertices[i * 2] / ppt;
            worldVertices[i].y = vertices[i * 2 + 1] / ppt;

        }

        ChainShape chain = new ChainShape();
        // createChain builds an open chain that does not loop back to its first point.
        chain.createChain(worldVertices);

        return chain;
    }

    // endregion
}
