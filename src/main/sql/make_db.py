"""Makes src/main/assets/love.db from love.sql beside this file."""
import os, sqlite3

here = os.path.dirname(os.path.abspath(__file__))
target = os.path.join(here, "..", "assets", "love.db")
if os.path.exists(target):
    os.remove(target)
db = sqlite3.connect(target)
db.executescript(open(os.path.join(here, "love.sql"), encoding="utf-8").read())
db.commit()
db.close()
