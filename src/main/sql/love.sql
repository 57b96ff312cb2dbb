-- The shipped database, src/main/assets/love.db: python3 src/main/sql/make_db.py makes it from this file.
-- The code reads columns by index, so their order matters. user_version is DatabaseHelper's version.
PRAGMA user_version = 2;

CREATE TABLE Menu (Id INTEGER PRIMARY KEY, Name TEXT, Img TEXT, Position INTEGER DEFAULT 0, Ads INTEGER DEFAULT 0);
CREATE TABLE ListStories (_id INTEGER PRIMARY KEY, Name TEXT, MenuId INTEGER, Text TEXT,
    Position INTEGER DEFAULT 0, Flag INTEGER DEFAULT 0, Img TEXT, ReadTime INTEGER);
CREATE TABLE Settings (Lang TEXT, NeedRate INTEGER, Stars INTEGER, LastShow TEXT, Position INTEGER);

INSERT INTO Settings VALUES ('en', 1, 0, '', 0);

INSERT INTO Menu (Id, Name, Img, Ads) VALUES
    (1, 'Greek myths', '', 0),
    (2, 'Norse myths', '', 0),
    (3, 'Egyptian myths', '', 1);

INSERT INTO ListStories (_id, Name, MenuId, Text, Img, ReadTime) VALUES
    (1, 'The gift of fire', 1,
     '<p>Prometheus saw people shivering in the dark and pitied them.</p><p>He hid a glowing coal in a hollow fennel stalk, carried it down from the mountain of the gods and taught people to cook and to work metal. Zeus chained him to a rock for it, but the fire was never taken back.</p>', '', 2),
    (2, 'The labyrinth', 1,
     '<p>Under the palace of Knossos lay a maze so tangled that no one who entered it came out.</p><p>Ariadne gave Theseus a ball of thread. He tied one end at the door, found the Minotaur in the middle and followed the thread back to the light.</p>', '', 3),
    (3, 'The wings of Icarus', 1,
     '<p>Daedalus built wings of feathers and wax so that he and his son could fly away from Crete.</p><p>He warned Icarus to keep to the middle of the sky. The boy climbed towards the sun, the wax melted, and the sea that took him still bears his name.</p>', '', 2),
    (4, 'The binding of the wolf', 2,
     '<p>The gods feared the wolf Fenrir, who grew larger every day.</p><p>The dwarves made a ribbon from the sound of a cat''s footsteps and the roots of a mountain. Fenrir let himself be bound only when Tyr put a hand in his mouth, and Tyr lost that hand.</p>', '', 3),
    (5, 'The mead of poetry', 2,
     '<p>Odin wanted the mead that turned anyone who drank it into a poet.</p><p>He spent three nights with the giantess who guarded it, drank all three vessels and flew home as an eagle. A few drops fell along the way, and those are the poems of bad poets.</p>', '', 2),
    (6, 'Thor goes fishing', 2,
     '<p>Thor rowed out with the giant Hymir and baited his line with an ox head.</p><p>The World Serpent took the bait. Thor pulled so hard that his feet broke through the boat, but the frightened giant cut the line and the serpent sank back into the sea.</p>', '', 2),
    (7, 'The eye of Ra', 3,
     '<p>When people plotted against the ageing sun god, Ra sent his eye against them as a raging lioness.</p><p>To stop her the gods poured beer dyed red over the fields. She drank it, fell asleep, and woke as a gentle goddess.</p>', '', 2),
    (8, 'Isis and the secret name', 3,
     '<p>Isis made a snake out of clay and the spittle of Ra and laid it on his path.</p><p>Its bite burned him, and she would heal him only if he told her his secret name. At last he whispered it, and with it she gained her power.</p>', '', 3),
    (9, 'The weighing of the heart', 3,
     '<p>In the hall of judgement a dead person''s heart was laid on a scale against the feather of truth.</p><p>A heart as light as the feather went on to the fields of reeds; a heavy one was eaten by the monster Ammit.</p>', '', 2);
