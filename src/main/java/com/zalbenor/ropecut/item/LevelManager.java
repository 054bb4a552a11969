/*
 * Reads level definitions from text asset files into albums of LevelConfig records, then turns one
 * record into a playable Level filled with game objects. loadAllLevels parses four files in a
 * fixed order through parseDifficulty, and each call appends one Album to the shared difficulties
 * list. loadLevel triggers that load the first time it is needed. It then maps a global level
 * index to an album and a position inside it, and copies the record's fields into new game
 * objects. getGlobalLevelIndex and getTotalLevelCount do their arithmetic over the same list, so
 * their results only mean something once the albums are loaded.
 */
package com.zalbenor.ropecut.item;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

/**
 * Holds one process-wide list of albums, and every instance method reads or extends that list.
 */
public class LevelManager
{
	/**
	 * Groups the levels parsed from one asset file, along with the display name taken from that
	 * file's N line.
	 */
	public static class Album
	{
		private String name;
		private Vector<LevelConfig> levels = new Vector<LevelConfig>();
		/**
		 * Set by loadAllLevels to the global index of this album's first level; for example, 0 for
		 * the first album and 15 for the second if the first has 15 levels.
		 */
		private int index = 0;

		/**
		 * Returns the live vector itself, which parseDifficulty appends to directly, so callers
		 * see and share the same list.
		 */
		public Vector<LevelConfig> getLevels()
		{
			return levels;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public int getLevelCount()
		{
			return levels.size();
		}

		public int getIndex()
		{
			return index;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * The level grid's columns: the album's levels in rows of at most 5.
		 */
		public int getColumnCount()
		{
			// For example, an album of 3 levels gives 3 columns and one of 12 levels gives 5.
			return Math.min(levels.size(), 5);
		}
	}

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static LevelManager INSTANCE = new LevelManager();

	private Random random;
	/**
	 * Albums in load order; the album at position i becomes difficulty i + 1 on the Levels that
	 * loadLevel builds.
	 */
	private Vector<Album> difficulties = new Vector<Album>();

	private LevelManager()
	{
		random = new Random(System.currentTimeMillis());
	}

	public static LevelManager getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Sums the level counts of every album before diffIndex, then adds levelIndex. With albums of
	 * 10 and 12 levels, diffIndex 1 and levelIndex 3 give 13. diffIndex is 0-based and must not
	 * exceed the number of loaded albums, or get throws.
	 */
	public int getGlobalLevelIndex(int diffIndex, int levelIndex)
	{
		int count = 0;
		for (int i = 0; i < diffIndex; i++)
		{
			count += difficulties.get(i).getLevelCount();
		}
		count += levelIndex;
		
		return count;
	}

	/**
	 * Builds a fresh Level for the 0-based global levelIndex, or returns null when the index lies
	 * past the last loaded level. Each call creates new game objects, so state from an earlier
	 * play of the level is not carried over. Expects a non-negative index.
	 */
	public Level loadLevel(Context context, int levelIndex)
	{
		// Loads the albums on first use, so callers need not call loadAllLevels first.
		if (difficulties.size() == 0)
		{
			// An IOException is dropped here. The lookup below then works on whatever albums were
			// added before the failure, possibly none, and in that case returns null. Unchecked
			// parse exceptions are not caught and reach the caller.
			try
			{
				loadAllLevels(context);
			}
			catch (IOException e)
			{

			}
		}

		int diff = 0;
		Album album = null;
		// Subtracts each album's count until the index fits in one album. With albums of 10 and 12
		// levels, index 13 skips the first (13 becomes 3) and lands on level 3 of the second.
		for (int i = 0; i < difficulties.size(); i++)
		{
			Album d = difficulties.elementAt(i);
			if (levelIndex < d.getLevelCount())
			{
				album = d;
				// Difficulty is stored 1-based, unlike the 0-based diffIndex of
				// getGlobalLevelIndex.
				diff = i + 1;
				break;
			}
			else
			{
				levelIndex -= d.getLevelCount();
			}
		}

		if (null == album)
		{
			return null;
		}

		if (levelIndex < album.getLevels().size())
		{
			LevelConfig config = album.getLevels().get(levelIndex);
			Level level = new Level();

			level.setDifficulty(diff);
			// The level number shown on the Level is 1-based within its album.
			level.setLevelNumber(levelIndex + 1);
			level.setTimeLimit(config.getTimeLimit());
			level.setGravity(config.getGravity());
			level.setMoveLimit(config.getMoveLimit());
			
			// The target becomes the particle that ropes, motors and other objects attach to, so
			// it must exist before those loops run.
			Particle particle = new Particle(config.getTarget().getMass(),
				config.getTarget().getPosition().x, config.getTarget().getPosition().y);
			particle.setRadius(config.getTarget().getRadius());
			level.setParticle(particle);
			
			// Passes the goal radius as the first component, followed by the goal's x and y.
			level.setGoal(new Vector3(config.getGoal().getRadius(), config.getGoal().getPosition().x,
				config.getGoal().getPosition().y));

			// create ropes
			for (LevelConfig.Rope r : config.getRopes())
			{
				// Each rope is laid out from its anchor position to the particle's current
				// position, and its last node is then added to the particle, which ties the rope's
				// free end to the target.
				Chain rope = new Chain(r.getLength(), 200.0, r.getWeight(), 20);
				rope.layoutNodes(r.getPosition().x, r.getPosition().y, true, particle.getX(), particle.getY(), false);
				particle.addPoint(rope.getLastNode());

				// A lowercase r line in the file sets this flag and gives the rope a Progress.
				if (r.isLocked())
				{
					rope.setProgress(new Progress());
				}

				level.addChain(rope);
			}

			// create joints
			for (LevelConfig.Joint j : config.getJoints())
			{
				// Joints are placed at their own position only and are not tied to the particle
				// here.
				ItemRopeRoot rr = new ItemRopeRoot(j.getLength(), 200.0, j.getWeight(), 20);
				rr.setX(j.getPosition().x);
				rr.setY(j.getPosition().y);

				if (j.isFixed())
				{
					rr.setProgress(new Progress());
				}

				level.addRopeRoot(rr);
			}

			// create anchors
			for (LevelConfig.Anchor a : config.getAnchors())
			{
				Countdown star = new Countdown();
				star.setX(a.getPosition().getX());
				star.setY(a.getPosition().getY());
				star.setRadius(a.getRadius());

				if (a.isFixed())
				{
					// Anchors from lowercase s lines are armed with 1000 as the level is built.
					star.arm(1000);
				}

				level.addCountdown(star);
			}

			// create balls
			for (LevelConfig.Ball b : config.getBalls())
			{
				Grip grip = new Grip();
				grip.setX(b.getPosition().getX());
				grip.setY(b.getPosition().getY());
				grip.setRadius(b.getRadius());
				level.addGrip(grip);
			}

			// create pulleys
			for (LevelConfig.Pulley p : config.getPulleys())
			{
				Swing sw = new Swing();
				sw.setX(p.getPosition().getX());
				sw.setY(p.getPosition().getY());
				sw.setAngle(p.getAngle());
				sw.setLinkCount(p.getLinkCount());
				// The pulley's reversed flag from the file sets the swing's swinging state.
				sw.setSwinging(p.isReversed());
				level.addSwing(sw);
			}

			// create motors
			for (LevelConfig.Motor m : config.getMotors())
			{
				Chain rope = new Chain(m.getLength(), 200.0, m.getWeight(), 20);
				
				RopeSegment seg = new RopeSegment();
				seg.setCenterX(m.getPosition().x);
				seg.setCenterY(m.getPosition().y);
				seg.setRope(rope);
				// The motor speed is stored as the segment's T value.
				seg.setT(m.getSpeed());
				seg.setAngle(m.getAngle());
				seg.setLength(m.getWheelBase());
				
				if (m.isFlipped())
				{
					// A Progress is set on the rope before the segment attaches it, for motors
					// from lowercase m lines.
					rope.setProgress(new Progress());
				}
				
				// attachTo connects the motor's rope to the particle; the chain it returns is
				// added as a level chain, and the segment itself is also added.
				level.addChain(seg.attachTo(particle));
				level.addRopeSegment(seg);
			}

			// create vehicles
			for (LevelConfig.Vehicle v : config.getVehicles())
			{
				Chain rope = new Chain(v.getLength(), 200.0, v.getWeight(), 20);
				
				ItemMoveRopeRoot rr = new ItemMoveRopeRoot();
				rr.getSegment().setCenterX(v.getPosition().x);
				rr.getSegment().setCenterY(v.getPosition().y);
				rr.getSegment().setRope(rope);
				rr.getSegment().setAngle(v.getAngle());
				rr.getSegment().setLength(v.getWheelBase());
				rr.getSegment().setT(v.getSpeed());
				// The vehicle's rope length is also used as its start Y.
				rr.setStartY(v.getLength());
				
				if (v.isFlipped())
				{
					rr.setProgress(new Progress());
				}
				
				// Runs only after every segment field above has been assigned.
				rr.getSegment().recalculate();
				
				level.addMoveRopeRoot(rr);
			}
			
			//create wheels
			for (LevelConfig.Wheel w : config.getWheels())
			{
				RopeForceModel o = new RopeForceModel();
				o.setAnchorX(w.getPosition().getX());
				o.setAnchorY(w.getPosition().getY());
				o.setRadius(w.getRadius());
				o.setAngle(w.getAngle());
				level.addForceModel(o);
			}
			
			//create emitters
			for (LevelConfig.Emitter e : config.getEmitters())
			{
				Flasher flasher = new Flasher();
				flasher.setX(e.getPosition().getX());
				flasher.setY(e.getPosition().getY());
				flasher.setAngle(e.getAngle());
				flasher.setLength(e.getLength());
				
				level.addFlasher(flasher);
			}

			// Objects are added in file order within each kind, and kinds follow the fixed order
			// of the loops above.
			return level;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Parses one asset file into a new Album whose index is startIndex. A level block is a header
	 * line of "name, timeLimit, gravity, moveLimit" followed by object lines, and it ends at a C
	 * line. Fields are separated by comma plus one space, and field 0 of an object line is its
	 * tag. A missing field throws ArrayIndexOutOfBoundsException and a bad number throws
	 * NumberFormatException.
	 */
	public Album parseDifficulty(Context context, int startIndex, String assetPath) throws IOException
	{
		Album diff = new Album();
		diff.setIndex(startIndex);
		// The album joins the shared list before the file is opened, so a failure from here on
		// still leaves this album, possibly empty, in difficulties.
		difficulties.add(diff);

		InputStream is = context.getAssets().open(assetPath);
		InputStreamReader reader = new InputStreamReader(is);
		BufferedReader buffer = new BufferedReader(reader);

		LevelConfig lev = null;
		String line;
		while ((line = buffer.readLine()) != null)
		{
			line = line.trim();
			// Lines are trimmed first, so indented blank lines and indented '#' comments are also
			// skipped.
			if (line.isEmpty() || line.charAt(0) == '#')
			{
				continue;
			}

			// name
			if (line.startsWith("N,"))
			{
				diff.setName(line.substring(2).trim());
				continue;
			}

			// While no level is open, every remaining line is read as a header, including one that
			// starts with an object tag.
			if (null == lev)
			{
				lev = new LevelConfig();
				// For example, "L1, 30, 9.8, 5" gives name L1, time limit 30, gravity 9.8 and move
				// limit 5.
				String[] params = line.split(", ");
				lev.setName(params[0]);
				lev.setTimeLimit(Float.parseFloat(params[1]));
				lev.setGravity(Float.parseFloat(params[2]));
				lev.setMoveLimit(Integer.parseInt(params[3]));
				continue;
			}

			// Rope
			if (line.startsWith("R,") || line.startsWith("r,"))
			{
				String[] params = line.split(", ");

				LevelConfig.Rope rope = new LevelConfig.Rope();
				rope.getPosition().setX(Float.parseFloat(params[1]));
				rope.getPosition().setY(Float.parseFloat(params[2]));
				rope.setWeight(Float.parseFloat(params[3]));
				rope.setLength(Float.parseFloat(params[4]));

				// For tags that have a lowercase form, the lowercase letter sets that object's
				// flag and otherwise reads the same fields.
				if (line.charAt(0) == 'r')
				{
					rope.setLocked(true);
				}

				lev.addRope(rope);
				continue;
			}

			// Target
			if (line.startsWith("T,"))
			{
				String[] params = line.split(", ");
				// Target and Goal already exist on each LevelConfig, so a repeated T line
				// overwrites the earlier values instead of adding a second target.
				LevelConfig.Target t = lev.getTarget();
				t.getPosition().setX(Float.parseFloat(params[1]));
				t.getPosition().setY(Float.parseFloat(params[2]));
				t.setMass(Float.parseFloat(params[3]));
				t.setRadius(Float.parseFloat(params[4]));
				continue;
			}

			// Anchor
			if (line.startsWith("S,") || line.startsWith("s,"))
			{
				String[] params = line.split(", ");
				LevelConfig.Anchor a = new LevelConfig.Anchor();
				a.getPosition().setX(Float.parseFloat(params[1]));
				a.getPosition().setY(Float.parseFloat(params[2]));
				a.setRadius(Float.parseFloat(params[3]));

				if (line.charAt(0) == 's')
				{
					a.setFixed(true);
				}

				lev.addAnchor(a);
				continue;
			}

			// Joint
			if (line.startsWith("J,") || line.startsWith("j,"))
			{
				String[] params = line.split(", ");
				LevelConfig.Joint j = new LevelConfig.Joint();
				j.getPosition().setX(Float.parseFloat(params[1]));
				j.getPosition().setY(Float.parseFloat(params[2]));
				j.setWeight(Float.parseFloat(params[3]));
				j.setLength(Float.parseFloat(params[4]));

				if (line.charAt(0) == 'j')
				{
					j.setFixed(true);
				}

				lev.addJoint(j);
				continue;
			}

			// Ball
			if (line.startsWith("B,"))
			{
				String[] params = line.split(", ");
				LevelConfig.Ball b = new LevelConfig.Ball();
				b.getPosition().setX(Float.parseFloat(params[1]));
				b.getPosition().setY(Float.parseFloat(params[2]));
				b.setRadius(Float.parseFloat(params[3]));
				lev.addBall(b);
				continue;
			}

			// Pulley
			if (line.startsWith("P,"))
			{
				String[] params = line.split(", ");
				LevelConfig.Pulley p = new LevelConfig.Pulley();
				p.getPosition().setX(Float.parseFloat(params[1]));
				p.getPosition().setY(Float.parseFloat(params[2]));
				p.setLinkCount(Float.parseFloat(params[3]));
				// Angles are written in degrees and stored in radians; 90 becomes about 1.5708.
				p.setAngle((float) (Float.parseFloat(params[4]) * Math.PI / 180.f));
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// text gives false.
				p.setReversed(Boolean.parseBoolean(params[5]));
				lev.addPulley(p);
				continue;
			}

			// Motor
			if (line.startsWith("M,") || line.startsWith("m,"))
			{
				String[] params = line.split(", ");
				LevelConfig.Motor m = new LevelConfig.Motor();
				m.getPosition().setX(Float.parseFloat(params[1]));
				m.getPosition().setY(Float.parseFloat(params[2]));
				m.setWeight(Float.parseFloat(params[3]));
				m.setWheelBase(Float.parseFloat(params[4]));
				m.setLength(Float.parseFloat(params[5]));
				m.setSpeed(Float.parseFloat(params[6]));
				m.setAngle((float) (Float.parseFloat(params[7]) * Math.PI / 180.f));
				
				if (line.charAt(0) == 'm')
				{
					m.setFlipped(true);
				}
				lev.addMotor(m);
				continue;
			}

			// Vehicle
			if (line.startsWith("V,") || line.startsWith("v,"))
			{
				String[] params = line.split(", ");
				LevelConfig.Vehicle v = new LevelConfig.Vehicle();
				v.getPosition().setX(Float.parseFloat(params[1]));
				v.getPosition().setY(Float.parseFloat(params[2]));
				v.setWeight(Float.parseFloat(params[3]));
				v.setWheelBase(Float.parseFloat(params[4]));
				v.setLength(Float.parseFloat(params[5]));
				v.setSpeed(Float.parseFloat(params[6]));
				v.setAngle((float) (Float.parseFloat(params[7]) * Math.PI / 180.f));
				
				if (line.charAt(0) == 'v')
				{
					v.setFlipped(true);
				}
				lev.addVehicle(v);
				continue;
			}
			
			//Emitter
			if(line.startsWith("E,"))
			{
				String[] params = line.split(", ");
				LevelConfig.Emitter e = new LevelConfig.Emitter();
				e.getPosition().setX(Float.parseFloat(params[1]));
				e.getPosition().setY(Float.parseFloat(params[2]));
				e.setLength(Float.parseFloat(params[3]));
				e.setAngle((float) (Float.parseFloat(params[4]) * Math.PI / 180.f));
				
				lev.addEmitter(e);
				continue;
			}

			//Wheel
			if (line.startsWith("W,"))
			{
				String[] params = line.split(", ");
				LevelConfig.Wheel w = new LevelConfig.Wheel();
				w.getPosition().setX(Float.parseFloat(params[1]));
				w.getPosition().setY(Float.parseFloat(params[2]));
				w.setRadius(Float.parseFloat(params[3]));
				w.setAngle((float) (Float.parseFloat(params[4]) * Math.PI / 180.f));
				
				lev.addWheel(w);
				continue;
			}
			
			// Goal
			if (line.startsWith("C,"))
			{
				// A C line sets the goal and closes the level. Lines whose tag matches no branch
				// are ignored.
				String[] params = line.split(", ");
				LevelConfig.Goal g = lev.getGoal();
				g.getPosition().setX(Float.parseFloat(params[1]));
				g.getPosition().setY(Float.parseFloat(params[2]));
				g.setRadius(Float.parseFloat(params[3]));

				// end of the level definition
				diff.getLevels().add(lev);
				// Clearing lev makes the next meaningful line start a new level's header.
				lev = null;

				continue;
			}

		}

		// A level with no closing C line before end of file is never added to the album.
		buffer.close();
		reader.close();
		is.close();

		return diff;
	}

	public Vector<Album> getDifficulties()
	{
		return difficulties;
	}

	/**
	 * Loads the four asset files in a fixed order, so album position and difficulty number follow
	 * that order. Returns at once if any album is already present, which makes repeated calls do
	 * nothing.
	 */
	public void loadAllLevels(Context context) throws IOException
	{
		if (difficulties.size() > 0)
		{
			return;
		}

		int levelBase = 0;
		Album novice = parseDifficulty(context, levelBase, "level_novice.cfg");

		// Each base is the previous album's index plus its level count; with 15 novice levels,
		// beginner starts at 15.
		int beginnerBase = novice.getIndex() + novice.getLevelCount();
		Album beginner = parseDifficulty(context, beginnerBase, "level_beginner.cfg");

		int intermediateBase = beginner.getIndex() + beginner.getLevelCount();
		Album intermediate = parseDifficulty(context, intermediateBase, "level_intermediate.cfg");

		int expertBase = intermediate.getIndex() + intermediate.getLevelCount();
		parseDifficulty(context, expertBase, "level_expert.cfg");
	}
	
	public int getTotalLevelCount()
	{
		int count = 0;
		for(Album a : difficulties)
		{
			count += a.getLevelCount();
		}
		
		// Returns the sum minus one; with albums of 10 and 12 levels the result is 21, the global
		// index of the last level.
		return count-1;
	}

	/**
	 * Plain data record for one level, filled line by line by parseDifficulty and read by
	 * loadLevel. Each list keeps the order in which lines appeared in the file.
	 */
	public static class LevelConfig
	{
		private String name;
		private float timeLimit;
		private float gravity;
		private int moveLimit;
		private Vector<Rope> ropes = new Vector<Rope>();
		private Vector<Anchor> anchors = new Vector<Anchor>();
		private Vector<Ball> balls = new Vector<Ball>();
		private Vector<Joint> joints = new Vector<Joint>();
		private Vector<Pulley> pulleys = new Vector<Pulley>();
		private Vector<Vehicle> vehicles = new Vector<Vehicle>();
		private Vector<Motor> motors = new Vector<Motor>();
		private Vector<Emitter> emitters = new Vector<Emitter>();
		private Vector<Wheel> wheels = new Vector<Wheel>();
		/**
		 * Created eagerly, so a level without a T or C line keeps the float default of zero for
		 * those values.
		 */
		private Target target = new Target();
		private Goal goal = new Goal();
		
		/**
		 * Exposes both public fields and accessors; loadLevel reads through both.
		 */
		public static class Point
		{
			public float x;
			public float y;
			
			public float getX()
			{
				return x;
			}
			
			public void setX(float x)
			{
				this.x = x;
			}
			
			public float getY()
			{
				return y;
			}
			
			public void setY(float y)
			{
				this.y = y;
			}
		}
		
		/**
		 * The angle arrives already converted to radians by the W branch of the parser.
		 */
		public static class Wheel
		{
			private float angle;
			private float radius;
			private Point position = new Point();

			public float getAngle()
			{
				return angle;
			}
			
			public void setAngle(float angle)
			{
				this.angle = angle;
			}
			
			public Point getPosition()
			{
				return position;
			}
			
			public void setRadius(float radius)
			{
				this.radius = radius;
			}
			
			public float getRadius()
			{
				return radius;
			}
		}
		
		public static class Emitter
		{
			private float angle;
			private float length;
			private Point position = new Point();

			public float getAngle()
			{
				return angle;
			}
			
			public void setAngle(float angle)
			{
				this.angle = angle;
			}
			
			public float getLength()
			{
				return length;
			}
			
			public void setLength(float length)
			{
				this.length = length;
			}
			
			public Point getPosition()
			{
				return position;
			}
		}

		public LevelConfig()
		{
			super();
		}
		
		public static class Goal
		{
			private float radius;
			private Point position = new Point();
			
			public Point getPosition()
			{
				return position;
			}

			public void setRadius(float radius)
			{
				this.radius = radius;
			}
			
			public float getRadius()
			{
				return radius;
			}
		}
		
		public static class Vehicle
		{
			private float weight;
			private float length;
			private float angle;
			private float speed;
			private float wheelBase;
			private boolean flipped;
			private Point position = new Point();

			public float getAngle()
			{
				return angle;
			}
			
			public void setFlipped(boolean flipped)
			{
				this.flipped = flipped;
			}
			
			public void setAngle(float angle)
			{
				this.angle = angle;
			}
			
			public float getLength()
			{
				return length;
			}
			
			public void setLength(float length)
			{
				this.length = length;
			}
			
			public float getWheelBase()
			{
				return wheelBase;
			}
			
			public void setWheelBase(float wheelBase)
			{
				this.wheelBase = wheelBase;
			}

			public Point getPosition()
			{
				return position;
			}

			public void setSpeed(float speed)
			{
				this.speed = speed;
			}

			public float getSpeed()
			{
				return speed;
			}

			public void setWeight(float weight)
			{
				this.weight = weight;
			}

			public float getWeight()
			{
				return weight;
			}

			public boolean isFlipped()
			{
				return flipped;
			}
		}
		
		public static class Motor
		{
			private float weight;
			private float length;
			private float angle;
			private float speed;
			private float wheelBase;
			private boolean flipped;
			private Point position = new Point();

			public float getAngle()
			{
				return angle;
			}
			
			public void setFlipped(boolean flipped)
			{
				this.flipped = flipped;
			}
			
			public void setAngle(float angle)
			{
				this.angle = angle;
			}
			
			public float getLength()
			{
				return length;
			}
			
			public void setLength(float length)
			{
				this.length = length;
			}
			
			public float getWheelBase()
			{
				return wheelBase;
			}
			
			public void setWheelBase(float wheelBase)
			{
				this.wheelBase = wheelBase;
			}

			public Point getPosition()
			{
				return position;
			}

			public void setSpeed(float speed)
			{
				this.speed = speed;
			}

			public float getSpeed()
			{
				return speed;
			}

			public void setWeight(float weight)
			{
				this.weight = weight;
			}

			public float getWeight()
			{
				return weight;
			}

			public boolean isFlipped()
			{
				return flipped;
			}
		}

		/**
		 * The link count is parsed and stored as a float, not an int.
		 */
		public static class Pulley
		{
			private float angle;
			private float linkCount;
			private boolean reversed;
			private Point position = new Point();

			public float getAngle()
			{
				return angle;
			}
			
			public void setReversed(boolean reversed)
			{
				this.reversed = reversed;
			}

			public void setAngle(float angle)
			{
				this.angle = angle;
			}

			public float getLinkCount()
			{
				return linkCount;
			}
			
			public void setLinkCount(float linkCount)
			{
				this.linkCount = linkCount;
			}
			
			public Point getPosition()
			{
				return position;
			}
			
			public boolean isReversed()
			{
				return reversed;
			}
		}

		public static class Joint
		{
			private float weight;
			private float length;
			private boolean fixed;
			private Point position = new Point();

			public float getLength()
			{
				return length;
			}
			
			public void setFixed(boolean fixed)
			{
				this.fixed = fixed;
			}

			public void setLength(float length)
			{
				this.length = length;
			}

			public Point getPosition()
			{
				return position;
			}

			public void setWeight(float weight)
			{
				this.weight = weight;
			}

			public float getWeight()
			{
				return weight;
			}

			public boolean isFixed()
			{
				return fixed;
			}
		}

		public static class Ball
		{
			private float radius;
			private Point position = new Point();

			public Point getPosition()
			{
				return position;
			}

			public void setRadius(float radius)
			{
				this.radius = radius;
			}

			public float getRadius()
			{
				return radius;
			}
		}

		public static class Anchor
		{
			private float radius;
			private boolean fixed;
			private Point position = new Point();

			public Point getPosition()
			{
				return position;
			}
			
			public void setFixed(boolean fixed)
			{
				this.fixed = fixed;
			}

			public void setRadius(float radius)
			{
				this.radius = radius;
			}

			public float getRadius()
			{
				return radius;
			}

			public boolean isFixed()
			{
				return fixed;
			}
		}

		public static class Target
		{
			private float mass;
			private float radius;
			private Point position = new Point();

			public Point getPosition()
			{
				return position;
			}

			public void setRadius(float radius)
			{
				this.radius = radius;
			}

			public float getRadius()
			{
				return radius;
			}

			public void setMass(float mass)
			{
				this.mass = mass;
			}

			public float getMass()
			{
				return mass;
			}
		}

		/**
		 * The locked flag is set only by lowercase r lines, and loadLevel gives a locked rope a
		 * Progress.
		 */
		public static class Rope
		{
			private float weight;
			private float length;
			private boolean locked;
			private Point position = new Point();

			public float getLength()
			{
				return length;
			}

			public void setLocked(boolean locked)
			{
				this.locked = locked;
			}

			public void setLength(float length)
			{
				this.length = length;
			}

			public Point getPosition()
			{
				return position;
			}

			public void setWeight(float weight)
			{
				this.weight = weight;
			}

			public float getWeight()
			{
				return weight;
			}

			public boolean isLocked()
			{
				return locked;
			}

		}

		public void setName(String name)
		{
			this.name = name;
		}

		public void setTimeLimit(float timeLimit)
		{
			this.timeLimit = timeLimit;
		}

		public Target getTarget()
		{
			return target;
		}
		
		public Goal getGoal()
		{
			return goal;
		}

		public void addRope(Rope rope)
		{
			ropes.add(rope);
		}

		public void addJoint(Joint joint)
		{
			joints.add(joint);
		}

		public void addAnchor(Anchor anchor)
		{
			anchors.add(anchor);
		}

		public void addBall(Ball ball)
		{
			balls.add(ball);
		}

		public void addPulley(Pulley pulley)
		{
			pulleys.add(pulley);
		}

		public void addMotor(Motor motor)
		{
			motors.add(motor);
		}

		public void addVehicle(Vehicle vehicle)
		{
			vehicles.add(vehicle);
		}

		public String getName()
		{
			return name;
		}

		public float getTimeLimit()
		{
			return timeLimit;
		}

		public Vector<Rope> getRopes()
		{
			return ropes;
		}

		public Vector<Anchor> getAnchors()
		{
			return anchors;
		}

		public Vector<Joint> getJoints()
		{
			return joints;
		}

		public Vector<Ball> getBalls()
		{
			return balls;
		}

		public Vector<Pulley> getPulleys()
		{
			return pulleys;
		}

		public Vector<Vehicle> getVehicles()
		{
			return vehicles;
		}

		public Vector<Motor> getMotors()
		{
			return motors;
		}

		public void setGravity(float gravity)
		{
			this.gravity = gravity;
		}

		public float getGravity()
		{
			return gravity;
		}

		public void setMoveLimit(int moveLimit)
		{
			this.moveLimit = moveLimit;
		}

		public int getMoveLimit()
		{
			return moveLimit;
		}

		public void addEmitter(Emitter e)
		{
			emitters.add(e);
		}
		
		public Vector<Emitter> getEmitters()
		{
			return emitters;
		}
		
		public void addWheel(Wheel e)
		{
			wheels.add(e);
		}

		public Vector<Wheel> getWheels()
		{
			return wheels;
		}
	}
}
