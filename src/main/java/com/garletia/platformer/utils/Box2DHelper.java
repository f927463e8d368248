/*
 * Static helpers that build and reshape Box2D objects in the shared MyGame.world. Two methods work
 * on PolygonShape vertices: one shifts them in place and one copies them into a flat array.
 * createStaticBody and buildChain create bodies directly in the world and tag each fixture they
 * make with collider user data. buildChain turns the segment between two points into a rope of
 * jointed dynamic links, hung from a given body or from MyGame.staticBody.
 */
package com.garletia.platformer.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.gameplay.actors.Chain;
import com.garletia.platformer.physics.ChainColliderData;
import com.garletia.platformer.physics.ColliderData;

import java.util.ArrayList;

public class Box2DHelper
{

    /**
     * Translates a {@link PolygonShape} by the given vector.
     * @param _shape The {@link PolygonShape} to move.
     * @param _vector The value to move the {@link PolygonShape} by.
     */
    public static void movePolygonShape(PolygonShape _shape, Vector2 _vector)
    {
        int n = _shape.getVertexCount();
        Vector2[] vertices = new Vector2[n];
        // One scratch vector is reused for every getVertex call, so each read is copied before it
        // is stored; storing tmp itself would leave every slot pointing at the last vertex read.
        Vector2 tmp = new Vector2();
        for(int i = 0; i < n; i++)
        {
            _shape.getVertex(i, tmp);
            vertices[i] = tmp.cpy().add(_vector);
        }

        _shape.set(vertices);
    }

    /**
     * Creates a static {@link Body} with a single circle fixture.
     * @return The static {@link Body} that gets created.
     */
    public static Body createStaticBody()
    {
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.StaticBody;

        Body body = MyGame.world.createBody(bd);
        CircleShape shape = new CircleShape();
        // The shape is disposed right after, since the fixture keeps its own copy of the geometry.
        Fixture fixture = body.createFixture(shape, 1f);
        shape.dispose();
        fixture.setUserData(new ColliderData());
        return body;
    }

    /**
     * Returns the object relative coordinates of the supplied {@link PolygonShape}.
     * @param _shape The {@link PolygonShape} to get the coordinates of.
     * @return The float[] containing the x and y coordinates.
     */
    public static float[] getPolygonVertices(PolygonShape _shape)
    {
        // Coordinates are interleaved as x0, y0, x1, y1, and so on, so a four-vertex shape yields
        // eight floats in the shape's local frame.
        float[] result = new float[_shape.getVertexCount() * 2];
        for(int i = 0 ; i < _shape.getVertexCount() ; i++)
        {
            Vector2 vec = new Vector2();
            _shape.getVertex(i, vec);
            result[i * 2] = vec.x;
            result[i * 2 + 1] = vec.y;
        }

        return result;
    }

    /**
     * Only _vertices[0] and _vertices[1] set the rope; any further points are just rescaled.
     * Returns null for fewer than two points, and an empty list when both points coincide. Each
     * link gets ChainColliderData naming _chain and its neighbours.
     */
    public static ArrayList<Body> buildChain(final Vector2[] _vertices, Body _body, float _width, float _length, Chain _chain)
    {
        if(_vertices.length < 2)
        {
            return null;
        }

        // Pixel sizes and points are turned into Box2D units by dividing by Constants.boxScale;
        // the caller's vectors are scaled in place.
        _width /= Constants.boxScale;
        _length /= Constants.boxScale;
        for(Vector2 vector : _vertices)
        {
            vector.scl(1f / Constants.boxScale);
        }
        World world = MyGame.world;
        ArrayList<Body> bodies = new ArrayList<>();
        PolygonShape shape = new PolygonShape();
        // setAsBox takes half extents, so each link is _width across and _length long.
        shape.setAsBox(_width / 2f, _length / 2f);
        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.DynamicBody;
        bd.linearDamping = 5f;
        FixtureDef fd = new FixtureDef();
        fd.shape = shape;
        fd.density = 1f;
        // chain links only collide with category 1
        fd.filter.categoryBits = 4;
        fd.filter.maskBits = 1;
        RevoluteJointDef jd = new RevoluteJointDef();
        jd.collideConnected = false;
        Body body = null;
        Vector2 dir = _vertices[1].cpy().sub(_vertices[0]);
        float len = dir.len();
        dir.nor();
        Vector2 pos = _vertices[0].cpy();
        // Link count is the span divided by link length, rounded up: a span of 2.5 with links of 1
        // gives 3 links starting at offsets 0, 1 and 2 along dir.
        for(int i = 0; i < Math.ceil(len / _length); i++)
        {

            pos = _vertices[0].cpy().add(i * _length * dir.x, i * _length * dir.y);
            bd.position.set(pos);
            // dir.angle() is in degrees; adding 90 turns the box's local y axis, which holds
            // _length, onto the rope line.
            bd.angle = (float) Math.toRadians(dir.angle() + 90);
            body = world.createBody(bd);
            body.createFixture(fd);
            bodies.add(body);

            if(i == 0)
            {
                // The first link is pinned at its own center, to _body when given or else to
                // MyGame.staticBody.
                if(_body == null)
                {
                    jd.initialize(body, MyGame.staticBody, body.getWorldCenter());
                }
                else
                {
                    jd.initialize(body, _body, body.getWorldCenter());
                }
            }
            else
            {
                // Later links hang from the previous link at the midpoint of the two centers, e.g.
                // centers (0, 0) and (0, 1) give (0, 0.5); jd is reused, so initialize overwrites
                // both bodies and the anchor each pass.
                Vector2 anchor = bodies.get(bodies.size() - 2).getWorldCenter().add(body.getWorldCenter().sub(bodies.get(bodies.size() - 2).getWorldCenter()).scl(.5f));
                jd.initialize(bodies.get(bodies.size() - 2), body, anchor);
            }
            world.createJoint(jd);
        }

        // Fixtures are tagged in a second pass, once all links exist, so a link can name its
        // successor; ends get null for the missing neighbour and a lone link gets null for both.
        for(int i = 0 ; i < bodies.size() ; i++)
        {
            if(bodies.size() > 1)
            {
                if(i == 0)
                {
                    bodies.get(i).getFixtureList().get(0).setUserData(new ChainColliderData(_chain, null, bodies.get(i + 1)));
                }
                else if (i < bodies.size() - 1)
                {
                    bodies.get(i).getFixtureList().get(0).setUserData(new ChainColliderData(_chain, bodies.get(i - 1), bodies.get(i + 1)));
                }
                else if (i == bodies.size() - 1)
                {
                    bodies.get(i).getFixtureList().get(0).setUserData(new ChainColliderData(_chain, bodies.get(i - 1), null));
                }
            }
            else
            {
                bodies.get(i).getFixtureList().get(0).setUserData(new ChainColliderData(_chain, null, null));
            }


        }

        shape.dispose();
        return bodies;
    }
}
