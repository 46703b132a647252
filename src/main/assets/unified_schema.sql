-- unified.db: the tables and columns that the app reads, in their plainest form.
CREATE TABLE addictions (id TEXT PRIMARY KEY, sortOrder INTEGER, name TEXT, background TEXT, icon TEXT, iconCodePoint INTEGER, darkness REAL, spend REAL, spendMode TEXT, date INTEGER, darknessColor TEXT, displayMode TEXT, font INTEGER, fontColor TEXT, scale REAL, fontWeight INTEGER, headingMode TEXT, textHeading TEXT, currency TEXT);
CREATE TABLE goals (id TEXT PRIMARY KEY, duration INTEGER, addictionId TEXT, name TEXT, type TEXT, standard INTEGER, incrementalId INTEGER, badge TEXT);
CREATE TABLE widgets (id INTEGER PRIMARY KEY, addictionId TEXT, display TEXT, tint INTEGER, showName INTEGER, showBackground INTEGER, displayDecimals INTEGER, scale INTEGER, trackerColor TEXT);
CREATE TABLE journal (date INTEGER);
CREATE TABLE journal_prompt_schedule (date TEXT, promptId TEXT);
