/*
 * Drives a keyboard-controlled character whose Box2D body, sensors and light are built in the
 * constructor and whose input is handled each frame in act, which runs before draw renders the
 * animation and hook. A dynamic, non-rotating body carries a main box plus three sensors: feet
 * contacts count into jumpCounter, head contacts into standCounter, and nearby dynamic fixtures
 * are collected in detectedFixtures. Grabbing joins the body to a detected fixture with a revolute
 * joint held in grabJoint, which drop destroys; grab state (grabJoint, grabFixture, grabChain,
 * rotateDetectorFixture) is set and cleared only through grabFixture and drop. The inner Hook
 * flies a bullet body toward the mouse and, on hitting an obstacle, builds a Chain and grabs its
 * last link. Positions are converted from physics units to pixels by multiplying by
 * Constants.boxScale, and back by dividing.
 */
package com.garletia.platformer.gameplay.actors;

import box2dLight.PointLight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garletia.gdx.MyAnimation;
import com.garletia.platformer.core.Constants;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.physics.ChainColliderData;
import com.garletia.platformer.physics.ColliderData;
import com.garletia.platformer.physics.ColliderType;
import com.garletia.platformer.utils.Box2DHelper;

import java.util.ArrayList;

public class Player extends Actor {

    private MyAnimation animation;
    private Body body;

    /**
     * Horizontal impulse applied every frame while A or D is held; the resulting speed is capped
     * afterwards by maxSpeedX.
     */
    private float moveSpeed = 180.0f;
    /**
     * Upward impulse applied on every frame while jumpTime is still positive, so jump height
     * depends on frame count and that window.
     */
    private float jumpPower = 500.0f;
    /**
     * Seconds of jump impulse left; it keeps decreasing below zero, and a new jump needs it at or
     * below zero.
     */
    private float jumpTime = 0.0f;
    /**
     * Number of obstacle fixtures currently touching the feet sensor; a count rather than a flag
     * so standing across two obstacles and leaving one still reads as grounded.
     */
    private int jumpCounter = 0;
    private float walkSpeed = 50.0f;
    private float crouchSpeed = 20.0f;
    /**
     * Number of obstacles overlapping the head sensor; standing up from a crouch waits until this
     * is zero.
     */
    private int standCounter = 0;
    /**
     * Current horizontal speed cap, switched between walkSpeed and crouchSpeed when the crouch
     * state changes.
     */
    private float maxSpeedX = walkSpeed;

    private PointLight light;
    private boolean lightOn = true;

    private PlayerUI ui = null;
    /**
     * Lowered by one per hard impact in the main fixture's preSolve, which also calls ui.updateHP,
     * so setUI must have been called before the first such impact.
     */
    private int hp = 3;

    private Fixture bodyFixture;
    private Fixture jumpDetectorFixture;
    private Fixture crouchDetectorFixture;
    private Fixture grabDetectorFixture;
    /**
     * Sensor created on the player body while holding a non-chain object; it is destroyed and
     * nulled by drop.
     */
    private Fixture rotateDetectorFixture = null;
    /**
     * Contacts on rotateDetectorFixture; Q may swap the held object to the other side only while
     * this is zero.
     */
    private int rotateDetectorCounter = 0;

    /**
     * Dynamic fixtures currently overlapping the grab sensor, in order of first contact, so the
     * end of the list is the most recent one.
     */
    private ArrayList<Fixture> detectedFixtures = new ArrayList<Fixture>();
    private RevoluteJoint grabJoint = null;
    private Fixture grabFixture = null;
    /**
     * Angle in degrees of the held body at grab time, reused when Q repositions it.
     */
    private float grabRotation = 0.0f;
    /**
     * True only while holding a chain link whose chain reports connectedToStatic; it enables
     * climbing and chain jumps and blocks crouching and normal jumps.
     */
    private boolean grabChain = false;
    /**
     * Cooldown in seconds after a drop during which holding W or E does not grab again, so a held
     * key does not regrab on the next frame.
     */
    private float grabWait = 0.0f;

    private class Hook {
        /**
         * Sensor-type user data for the hook body; it only records the hit, because bodies cannot
         * be destroyed inside a Box2D contact callback, so the work is deferred to Hook.act.
         */
        private class HookCollider extends ColliderData {

            public HookCollider() {
                super();
                type = ColliderType.DETECTOR;
            }

            public void beginContact(Fixture fixtureB) {
                // Every fixture the hook touches is expected to carry ColliderData user data;
                // non-obstacle contacts are ignored and the hook keeps flying.
                if(((ColliderData)fixtureB.getUserData()).getType() == ColliderType.OBSTACLE) {
                    Hook.this.collision = true;
                    Hook.this.endBody = fixtureB.getBody();
                }
            }

            public void endContact(Fixture fixtureB) {
            }

        }

        private Sprite hookSprite, chainSprite;
        private boolean launched = false;
        /**
         * Set from the contact callback and consumed on the next Hook.act, which then destroys
         * hookBody.
         */
        private boolean collision = false;

        private Body hookBody = null;
        private Body endBody = null;
        private Chain chain = null;

        private Vector2 startPos;
        private Vector2 endPos;
        /**
         * Measured in pixels, since it is compared with distances between pixel positions.
         */
        public float maxLength = 250.0f;

        public Hook() {
            hookSprite = new Sprite((Texture)MyGame.assets.get("sprites/chain.png"));
            hookSprite.setSize(12f, 14f);
            hookSprite.setOriginCenter();
            chainSprite = new Sprite(hookSprite);
        }

        /**
         * Called every frame from Player.act after any launch, with the player's position in
         * pixels; it handles a pending hit, re-fires from an existing chain on C, and cancels a
         * flight that went too far.
         */
        public void act(float delta, Vector2 _startPos){
            startPos = _startPos;
            if(collision) {
                endPos = hookBody.getWorldCenter().scl(Constants.boxScale);
                // The offset is truncated to whole pixels, so endPos lies at an integer pixel
                // offset from the player.
                int diffX = (int)(endPos.x - startPos.x);
                int diffY = (int)(endPos.y - startPos.y);
                endPos = new Vector2(startPos.x + diffX, startPos.y + diffY);
                MyGame.world.destroyBody(hookBody);
                hookBody = null;
                collision = false;

                float len = endPos.cpy().sub(startPos).len();
                // A hit beyond maxLength just ends the shot without a chain; hookBody was already
                // destroyed above either way.
                if(len > maxLength)
                    launched = false;
                else
                    chain = new Chain(new Vector2[]{endPos, startPos}, endBody, 8f, 32f, Chain.ChainType.CHAIN);

                if(chain != null) {
                    // Any current grab is released first, because grabFixture does nothing while
                    // grabJoint is set.
                    drop();
                    grabFixture(chain.bodies.get(chain.bodies.size() - 1).getFixtureList().get(0), false);
                }
            }

            if(chain != null) {
                // With a chain out, launch in Player.act was ignored because launched is still
                // true, so this branch destroys the chain and fires a fresh hook; a held chain
                // link is dropped first so no joint points at a destroyed body.
                if(Gdx.input.isKeyJustPressed(Input.Keys.C)){
                    if(chain.hasFixture(grabFixture))
                        drop();

                    chain.destroy();
                    chain = null;
                    launched = false;

                    Vector2 launchStart = body.getPosition().cpy().scl(Constants.boxScale);
                    hook.launch(launchStart, getStage().screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY())).sub(launchStart));
                }

            }

            // While in flight, the hook is removed once it is farther than maxLength from the
            // player, which lets a new launch start.
            if(launched && chain == null) {
                Vector2 endPos = hookBody.getWorldCenter().scl(Constants.boxScale);
                int diffX = (int)(endPos.x - startPos.x);
                int diffY = (int)(endPos.y - startPos.y);
                endPos = new Vector2(startPos.x + diffX, startPos.y + diffY);
                float len = endPos.cpy().sub(startPos).len();
                if(len > maxLength) {
                    MyGame.world.destroyBody(hookBody);
                    hookBody = null;
                    collision = false;
                    launched = false;
                }
            }
        }

        public void draw(Batch batch, float parentAlpha) {
            if(launched && chain == null) {
                // Bottom-left corner for the hook sprite, so its 12 by 14 pixel image centers on
                // the physics body.
                Vector2 hookPos = new Vector2(hookBody.getPosition().x * Constants.boxScale - (hookSprite.getWidth()/2.0f), hookBody.getPosition().y * Constants.boxScale - (hookSprite.getHeight() / 2.0f));
                hookSprite.setPosition(hookPos.x, hookPos.y);
                hookSprite.setRotation((float)Math.toDegrees(hookBody.getAngle()));
                hookSprite.draw(batch);

                Vector2 halfLen = (hookPos.cpy().sub(startPos)).scl(0.5f);
                Vector2 chainPos = startPos.cpy().add(halfLen.cpy().scl(2));
                chainSprite.setPosition(chainPos.x, chainPos.y);
                chainSprite.setRotation((float)Math.toDegrees(hookBody.getAngle())+90);
                // The chain sprite's length equals twice halfLen, i.e. the distance from the
                // player to the hook sprite's corner.
                chainSprite.setSize(8f, halfLen.len()*2);
                chainSprite.draw(batch);
            }

            if(chain != null) {
                chain.draw(batch, parentAlpha);
            }

        }

        /**
         * Ignored while a shot or chain exists; _dir only needs to point the right way since it is
         * normalized in place.
         */
        public void launch(Vector2 _pos, Vector2 _dir) {
            if(!launched) {
                startPos = _pos.cpy();
                _dir.nor();
                PolygonShape shape = new PolygonShape();
                shape.setAsBox(0.6f, 0.7f);

                BodyDef bd = new BodyDef();
                bd.type = BodyDef.BodyType.DynamicBody;
                // Bullet mode gives continuous collision detection so the fast hook does not pass
                // through thin obstacles between steps.
                bd.bullet = true;
                bd.position.set(_pos.cpy().scl(1f / Constants.boxScale));
                bd.angle = _dir.angleRad();
                FixtureDef fd = new FixtureDef();

                fd.shape = shape;
                fd.density = 0.0f;
                // Same category and mask as the player's fixtures: it collides only with category
                // 1, so the hook never hits the player.
                fd.filter.categoryBits = 2;
                fd.filter.maskBits = 1;

                hookBody = MyGame.world.createBody(bd);
                hookBody.createFixture(fd).setUserData(new HookCollider());
                shape.dispose();
                // No gravity, so the hook flies in a straight line at the constant launch
                // velocity.
                hookBody.setGravityScale(0);
                // Speed is 75 physics units per second along the unit direction, set once at
                // launch.
                hookBody.setLinearVelocity(_dir.scl(75.0f));
                launched = true;
            }
        }

    }

    private Hook hook = null;

    /**
     * _pos is in pixels; it becomes the sprite position and, divided by boxScale, the body
     * position.
     */
    public Player(Vector2 _pos) {
        setName("player");

        animation = new MyAnimation(MyGame.assets.get("sprites/player.png"), 6, 16);
        animation.setSize(33f, 92f);
        animation.centerOrigin();
        animation.setPosition(_pos.x, _pos.y);
        animation.addAnimation("walk", 0, 1, 4, 1);
        animation.addAnimation("jump", 0, 2, 4, 2);
        animation.setAnimation("walk");

        PolygonShape shape = new PolygonShape();
        // Main box half-extents come from the 33 by 92 pixel sprite size scaled by
        // Constants.doubleBoxScale.
        shape.setAsBox(animation.getWidth() / Constants.doubleBoxScale, animation.getHeight() / Constants.doubleBoxScale);

        BodyDef bd = new BodyDef();
        bd.type = BodyDef.BodyType.DynamicBody;
        // Fixed rotation keeps the body upright; moveShapesCrouch also resets the angle to zero
        // when moving it.
        bd.fixedRotation = true;
        // High damping stops the body quickly once the per-frame impulses end.
        bd.linearDamping = 10.0f;
        bd.position.set(animation.getX() / Constants.boxScale, animation.getY() / Constants.boxScale);
        FixtureDef fd = new FixtureDef();

        fd.shape = shape;
        fd.density = 1.0f;
        fd.filter.categoryBits = 2;
        fd.filter.maskBits = 1;

        body = MyGame.world.createBody(bd);
        bodyFixture = body.createFixture(fd);
        bodyFixture.setUserData(new ColliderData(ColliderType.PLAYER) {

            @Override
            public void preSolve(Contact _contact, Manifold _manifold) {
                // Only the first manifold point is checked; an impulse above 1500 costs one hit
                // point per preSolve call that reports it.
                if(_manifold.getPoints()[0].normalImpulse > 1500.0f) {
                    System.out.println(_manifold.getPoints()[0].normalImpulse);
                    hp--;
                    ui.updateHP(hp);
                }
            }
        });
        shape.dispose();
        shape = new PolygonShape();
        // Thin feet sensor, shifted down by the main box's half-height offset so it sits at the
        // bottom edge.
        shape.setAsBox(animation.getWidth() / 25.0f, 0.25f);
        Box2DHelper.movePolygonShape(shape, new Vector2(0, -animation.getHeight() / Constants.doubleBoxScale));

        fd = new FixtureDef();
        fd.density = 0.0f;
        fd.shape = shape;
        fd.isSensor = true;
        fd.filter.categoryBits = 2;
        fd.filter.maskBits = 1;

        jumpDetectorFixture = body.createFixture(fd);
        jumpDetectorFixture.setUserData(new ColliderData(ColliderType.OBSTACLE_DETECTOR) {
            @Override
            public void beginContact(Fixture fixtureB) {
                ColliderData data = (ColliderData)fixtureB.getUserData();
                if(data.getType() == ColliderType.OBSTACLE) {
                    jumpCounter++;
                }
            }
            @Override
            public void endContact(Fixture fixtureB) {
                ColliderData data = (ColliderData)fixtureB.getUserData();
                if(data.getType() == ColliderType.OBSTACLE) {
                    jumpCounter--;
                }
            }
        });
        shape.dispose();

        shape = new PolygonShape();
        // Head sensor sized from the sprite and shifted up into the upper part of the body, where
        // it detects ceilings that block standing up.
        shape.setAsBox(animation.getWidth() / 20.5f, animation.getHeight() / (Constants.doubleBoxScale * 2.15f));
        Box2DHelper.movePolygonShape(shape, new Vector2(0, animation.getHeight() / Constants.doubleBoxScale - animation.getHeight() / (Constants.doubleBoxScale * 2.0f)));

        fd = new FixtureDef();
        fd.density = 0.0f;
        fd.shape = shape;
        fd.isSensor = true;
        fd.filter.categoryBits = 2;
        fd.filter.maskBits = 1;

        crouchDetectorFixture = body.createFixture(fd);
        crouchDetectorFixture.setUserData(new ColliderData(ColliderType.OBSTACLE_DETECTOR) {
            @Override
            public void beginContact(Fixture fixtureB) {
                ColliderData data = (ColliderData)fixtureB.getUserData();
                if(data.getType() == ColliderType.OBSTACLE) {
                    standCounter++;
                }
            }
            @Override
            public void endContact(Fixture fixtureB) {
                ColliderData data = (ColliderData)fixtureB.getUserData();
                if(data.getType() == ColliderType.OBSTACLE) {
                    standCounter--;
                }
            }
        });
        shape.dispose();

        shape = new PolygonShape();
        shape.setAsBox(animation.getWidth() / 15.0f, animation.getHeight() / (Constants.boxScale * 6));
        // The two offset terms are equal, so the grab sensor is centered on the body.
        Box2DHelper.movePolygonShape(shape, new Vector2(0, animation.getHeight()/ Constants.doubleBoxScale - animation.getHeight() / Constants.doubleBoxScale));

        fd = new FixtureDef();
        fd.density = 0.0f;
        fd.shape = shape;
        fd.isSensor = true;
        // No filter is set here, unlike the other fixtures, so this sensor uses the default
        // collision filter.
        grabDetectorFixture = body.createFixture(fd);
        grabDetectorFixture.setUserData(new ColliderData(ColliderType.OBSTACLE_DETECTOR) {
            @Override
            public void beginContact(Fixture fixtureB) {
                // Only dynamic bodies can be grabbed; static ground never enters detectedFixtures.
                if(fixtureB.getBody().getType() == BodyDef.BodyType.DynamicBody)
                    detectedFixtures.add(fixtureB);
            }
            @Override
            public void endContact(Fixture fixtureB) {
                if(fixtureB.getBody().getType() == BodyDef.BodyType.DynamicBody)
                    detectedFixtures.remove(fixtureB);
            }
        });
        shape.dispose();

        hook = new Hook();

        light = new PointLight(MyGame.lights, 360);
        light.setColor(new Color(1.0f, 0.55f, 0.45f, 1.0f));
        light.setDistance(60.0f);
        light.setSoftnessLength(16.0f);
        light.setIgnoreAttachedBody(true);
        // The light follows the body's center, and ignoring the attached body keeps the player's
        // own fixtures from blocking its rays.
        light.attachToBody(body, 0, 0);
        light.setActive(lightOn);
    }

    public void setUI(PlayerUI _ui) {
        ui = _ui;
    }

    /**
     * True while at least one obstacle touches the feet sensor.
     */
    public boolean canJump() {
        if(jumpCounter > 0) {
            return true;
        }
        return false;
    }

    public boolean canStandUp() {
        if(standCounter == 0)
            return true;

        return false;
    }

    public boolean canRotate() {
        if(rotateDetectorCounter == 0)
            return true;

        return false;
    }

    /**
     * Searches from the newest detected fixture back, trying each of the given type until
     * grabFixture actually creates a grab.
     */
    private void grabAnyOfType(ColliderType _type, boolean _careScale) {
        if(grabJoint == null && detectedFixtures.size() > 0) {
            //grab the last fixture in list
            for(int i = detectedFixtures.size()-1; i >= 0; i--) {
                Fixture _fixture = detectedFixtures.get(i);
                if(((ColliderData) _fixture.getUserData()).getType() == _type) {
                    grabFixture(_fixture, _careScale);
                    // grabFixture may refuse a fixture, e.g. one behind the player when _careScale
                    // is set, so the loop goes on to older ones.
                    if(grabFixture != null)
                        break;
                }
            }
        }
    }

    /**
     * Like grabAnyOfType but accepting any detected fixture.
     */
    private void grabAny(boolean _careScale) {
        if(grabJoint == null && detectedFixtures.size() > 0) {
            //grab the last fixture in list
            for(int i = detectedFixtures.size()-1; i >= 0; i--) {
                Fixture _fixture = detectedFixtures.get(i);
                grabFixture(_fixture, _careScale);
                if(grabFixture != null)
                    break;
            }
        }
    }

    private void grabFixture(Fixture _fixture, boolean _careScale) {
        // Requires no current joint, and when _careScale is set the target must be on the facing
        // side: scaleX 1 means facing right, so its x must exceed the player's; scaleX -1 means
        // facing left, so its x must be smaller.
        if(grabJoint == null && _fixture.getBody() != null && ((_careScale && ((animation.getScaleX() == 1.0f && _fixture.getBody().getPosition().x > body.getPosition().x) || (animation.getScaleX() == -1.0f && _fixture.getBody().getPosition().x < body.getPosition().x))) || !_careScale)) {

            RevoluteJointDef jd = new RevoluteJointDef();
            boolean canRotateNow = true;
            if(((ColliderData)_fixture.getUserData()).getType() == ColliderType.CHAIN) {
                canRotateNow = false;
                ChainColliderData chainData = (ChainColliderData) _fixture.getUserData();
                // A link of a chain not connected to static ground is held like an object but
                // without climbing, chain jumps or a rotate sensor.
                if(chainData.chain.connectedToStatic())
                    grabChain = true;
            }

            Vector2 anchor = body.getWorldCenter();
            if(!canRotateNow) {
                // For chains the anchor moves horizontally toward the facing side by a width-based
                // offset, and the sign comes from scaleX.
                anchor.add((animation.getWidth() / (Constants.doubleBoxScale / 1.1f)*animation.getScaleX()), 0);
            }
            jd.initialize(body, _fixture.getBody(), anchor);
            // The player and held body still collide with each other while joined.
            jd.collideConnected = true;
            grabJoint = (RevoluteJoint)MyGame.world.createJoint(jd);
            grabFixture = _fixture;
            if(!canRotateNow) {
                // Chains skip the rotate sensor, and Q already refuses while grabChain is set.
                return;
            }

            {
                // The new sensor starts with the held fixture's shape; Box2D copies it into the
                // fixture, and the copy is reshaped below.
                Shape shape = _fixture.getShape();
                FixtureDef fd = new FixtureDef();
                fd.density = 0.0f;
                fd.shape = shape;
                fd.isSensor = true;

                rotateDetectorFixture = body.createFixture(fd);
                rotateDetectorFixture.setUserData(new ColliderData(ColliderType.OBSTACLE_DETECTOR) {
                    @Override
                    public void beginContact(Fixture fixtureB) {
                        rotateDetectorCounter++;
                    }
                    @Override
                    public void endContact(Fixture fixtureB) {
                        rotateDetectorCounter--;
                    }
                });
            }
            Shape shape = rotateDetectorFixture.getShape();
            // x is the player's x minus the object's, the opposite of the object's horizontal
            // offset: an object at x 5 and player at x 3 gives x -2, placing the sensor 2 units to
            // the player's left.
            float x = body.getPosition().x - _fixture.getBody().getPosition().x;
            float y = _fixture.getBody().getPosition().y - body.getPosition().y;
            if(shape instanceof PolygonShape) {
                Polygon polygon = new Polygon(Box2DHelper.getPolygonVertices((PolygonShape)shape));
                grabRotation = (float)Math.toDegrees(_fixture.getBody().getAngle());
                // The small vertical nudge is added before the polygon is rotated to the object's
                // angle.
                polygon.translate(x,y+0.01f);
                polygon.rotate(grabRotation);
                ((PolygonShape)shape).set(polygon.getTransformedVertices());
            } else {
                ((CircleShape)shape).setPosition(new Vector2(x, y));
            }
        }
    }

    /**
     * Does nothing when nothing is held; otherwise clears all grab state and starts the grabWait
     * cooldown.
     */
    private void drop() {
        if(grabJoint != null) {
            MyGame.world.destroyJoint(grabJoint);
            grabJoint = null;
            grabFixture = null;

            grabChain = false;

            // Mass data is saved before destroying the sensor and restored after, so the body's
            // mass stays the same across the fixture change.
            MassData mass = body.getMassData();
            if(rotateDetectorFixture != null)
                body.destroyFixture(rotateDetectorFixture);
            rotateDetectorFixture = null;
            rotateDetectorCounter = 0;
            body.setMassData(mass);

            grabWait = 0.1f;
        }
    }

    /**
     * Only the sign of _normal is used: positive crouches, negative stands up, zero changes
     * nothing.
     */
    private void moveShapesCrouch(int _normal) {
        if(_normal > 0) {
            _normal = 1;
        } else if(_normal < 0) {
            _normal = -1;
        } else {
            return;
        }
        PolygonShape shape = (PolygonShape)bodyFixture.getShape();
        float h = 0;
        if(_normal == 1) {
            // Crouching halves the main box's half-height, e.g. the 92 pixel sprite gives
            // 46/doubleBoxScale instead of 92/doubleBoxScale.
            h = animation.getHeight() / (Constants.doubleBoxScale * 2.0f);
        } else {
            h = animation.getHeight() / Constants.doubleBoxScale;
        }
        shape.setAsBox(animation.getWidth() / Constants.doubleBoxScale, h);
        // The body center moves down by the same amount on crouch and up on standing, so the
        // bottom edge stays in place.
        body.setTransform(body.getPosition().add(0, (_normal * -animation.getHeight() / (Constants.doubleBoxScale * 2.0f))), 0);
        shape = (PolygonShape)jumpDetectorFixture.getShape();
        // The feet and head sensors shift opposite to the body move so they keep their world
        // position.
        Box2DHelper.movePolygonShape(shape, new Vector2(0, (_normal * animation.getHeight() / (Constants.doubleBoxScale * 2.0f))));
        shape = (PolygonShape)crouchDetectorFixture.getShape();
        Box2DHelper.movePolygonShape(shape, new Vector2(0, (_normal * animation.getHeight() / (Constants.doubleBoxScale * 2.0f))));
        shape = (PolygonShape)grabDetectorFixture.getShape();
        Box2DHelper.movePolygonShape(shape, new Vector2(0, (_normal * -animation.getHeight()/ (Constants.doubleBoxScale * 32.0f))));
    }

    @Override
    public void act(float delta) {
        // A and D together cancel to zero horizontal input.
        Vector2 moveNormal = new Vector2(0, 0);
        if(Gdx.input.isKeyPressed(Input.Keys.A)) {
            moveNormal.add(-1, 0);
        }
        if(Gdx.input.isKeyPressed(Input.Keys.D)) {
            moveNormal.add(1, 0);
        }

        // A normal jump needs ground contact, an expired jump window and no chain grab.
        if(Gdx.input.isKeyPressed(Input.Keys.SPACE) && canJump() && jumpTime <= 0 && !grabChain) {
            moveNormal.add(0, 1);
            jumpTime = 0.135f;
        } else if(Gdx.input.isKeyPressed(Input.Keys.SPACE) && jumpTime <= 0 && grabChain) {
            moveNormal.add(0, 1);
            jumpTime = 0.115f;

            drop();
        }

        if(Gdx.input.isKeyPressed(Input.Keys.W) && grabChain) {
            ChainColliderData chainData = (ChainColliderData) grabFixture.getUserData();
            if (chainData.prev != null) {
                // Moves the body 10*delta physics units toward the previous link, then drops and
                // grabs a detected chain link without the facing check, which makes the player
                // climb link by link.
                body.setTransform(body.getPosition().add(chainData.prev.getPosition().cpy().sub(body.getPosition()).nor().scl(10.0f * delta)), 0);
                drop();
                grabAnyOfType(ColliderType.CHAIN, false);
            }

        } else if(Gdx.input.isKeyPressed(Input.Keys.S) && grabChain) {
            ChainColliderData chainData = (ChainColliderData) grabFixture.getUserData();
            if (chainData.next != null) {
                body.setTransform(body.getPosition().add(chainData.next.getPosition().cpy().sub(body.getPosition()).nor().scl(10.0f * delta)), 0);
                drop();
                grabAnyOfType(ColliderType.CHAIN, false);
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.W) && grabFixture == null && grabWait <= 0.0f){
            grabAnyOfType(ColliderType.CHAIN, true);
        }

        if(grabWait > 0.0f)
            grabWait -= delta;
        // A fresh E press toggles between drop and grab; holding E afterwards keeps retrying a
        // grab once the cooldown has passed.
        if(Gdx.input.isKeyJustPressed(Input.Keys.E)) {
            if(grabJoint != null) {
                drop();
            } else {
                grabAny(true);
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.E) && grabWait <= 0.0f) {
            grabAny(true);
        }

        Vector2 launchStart = body.getPosition().cpy().scl(Constants.boxScale);
        if(Gdx.input.isKeyJustPressed(Input.Keys.C)){
            // Direction is the mouse position in stage coordinates minus the player's pixel
            // position; launch normalizes it.
            hook.launch(launchStart, getStage().screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY())).sub(launchStart));
        }

        hook.act(delta, launchStart);

        if(Gdx.input.isKeyJustPressed(Input.Keys.Q)) {
            // Swaps the held object to the other side: it is teleported, the player turns, and it
            // is regrabbed without the facing check.
            if(grabJoint != null && canRotate() && !grabChain) {
                Body _body = grabFixture.getBody();
                float x = Math.abs(_body.getPosition().x - body.getPosition().x);
                float y = Math.abs(_body.getPosition().y - body.getPosition().y);
                _body.setTransform(body.getPosition().cpy().add(x * -animation.getScaleX(),-y), (float)Math.toRadians(grabRotation));
                Fixture _fixture = grabFixture;
                animation.setScale(-animation.getScaleX(), animation.getScaleY());
                drop();
                grabFixture(_fixture, false);
            }
        }

        // Facing follows input only when nothing is held or a chain is held, so carrying an object
        // keeps the player's facing direction.
        if((grabJoint == null || grabChain) && moveNormal.x != 0) {
            animation.setScale(moveNormal.x, animation.getScaleY());
        }
        if(Gdx.input.isKeyPressed(Input.Keys.S) && !grabChain) {
            // The scaleY check makes crouching happen once per press rather than every frame.
            if(animation.getScaleY() == 1.0f) {
                animation.setScale(animation.getScaleX(), 0.5f);
                moveShapesCrouch(1);
                maxSpeedX = crouchSpeed;
            }
        } else {
            // Standing is delayed while something occupies the head sensor.
            if(animation.getScaleY() == 0.5f && canStandUp()) {
                animation.setScale(animation.getScaleX(), 1.0f);
                moveShapesCrouch(-1);
                maxSpeedX = walkSpeed;
            }
        }

        // Only the x component is scaled and the y component becomes zero, so D gives an impulse
        // of (180, 0); vertical force comes from the jump window.
        body.applyLinearImpulse(moveNormal.cpy().scl(moveSpeed,0), body.getWorldCenter(), true);
        if(moveNormal.y != 0) {
            // Vertical velocity is zeroed on the jump frame so a jump starts the same whether
            // falling or rising.
            body.setLinearVelocity(body.getLinearVelocity().x, 0);
        }

        if(jumpTime > 0)
            body.applyLinearImpulse(new Vector2(0, jumpPower), body.getWorldCenter(), true);
        jumpTime -= delta;

        // Near-zero horizontal speed restarts the animation from its first frame.
        if(Math.abs(body.getLinearVelocity().x) < 0.01f)
            animation.resetAnimation();
        animation.act(delta, body.getLinearVelocity().x / 4.0f);

        // Caps horizontal speed at maxSpeedX in either direction while keeping vertical velocity.
        if(Math.abs(body.getLinearVelocity().x) > maxSpeedX) {
            if (body.getLinearVelocity().x < 0)
                body.setLinearVelocity(-maxSpeedX, body.getLinearVelocity().y);
            else
                body.setLinearVelocity(maxSpeedX, body.getLinearVelocity().y);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Centers the sprite on the body, converting the body position from physics units to
        // pixels.
        animation.setPosition((body.getPosition().x * Constants.boxScale) - (animation.getWidth() / 2.0f), (body.getPosition().y * Constants.boxScale) - (animation.getHeight()/2.0f));
        animation.draw(batch);

        hook.draw(batch, parentAlpha);

    }

    public Vector2 getPosition() {
        // With scaleY 1 the two size terms on y cancel, giving the sprite's y; with scaleY 0.5 a
        // quarter of the size's y is added.
        return new Vector2(animation.getX() + animation.getSize().x / 16.0f, animation.getY() - animation.getSize().y * animation.getScaleY() / 2.0f + animation.getSize().y / 2.0f);
    }

}
