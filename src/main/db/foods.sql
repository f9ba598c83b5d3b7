-- foods.db = python3 -c 'import sqlite3; sqlite3.connect("src/main/assets/foods.db").executescript(open("src/main/db/foods.sql").read())'
CREATE TABLE Foods (Food_ID INTEGER NOT NULL PRIMARY KEY,DefaultName TEXT NOT NULL,Calories REAL NOT NULL,Protein REAL NOT NULL,Carbohydrates REAL NOT NULL,Fats REAL NOT NULL,Sugars REAL NOT NULL,Fiber REAL NOT NULL,Saturated REAL NOT NULL,Trans REAL NOT NULL,Cholesterol REAL NOT NULL,Sodium REAL NOT NULL,Amount REAL NOT NULL DEFAULT 100,measurement_unit TEXT,Macro_Values_For TEXT NOT NULL DEFAULT '100GRAMS',Source_Link TEXT,Barcode TEXT UNIQUE);
CREATE TABLE Languages (Language_ID INTEGER PRIMARY KEY AUTOINCREMENT,Language_Name TEXT NOT NULL);
CREATE TABLE FoodNameTranslations (Food_ID INTEGER,Language_ID INTEGER,Translation TEXT NOT NULL,FOREIGN KEY(Food_ID) REFERENCES Foods(Food_ID),PRIMARY KEY(Food_ID,Language_ID),FOREIGN KEY(Language_ID) REFERENCES Languages(Language_ID));
INSERT INTO Languages VALUES (1,'en'),(2,'he');
INSERT INTO Foods VALUES
(1,'Apple',52,0.26,13.81,0.17,10.39,2.4,0.028,0,0,1,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(2,'Banana',89,1.09,22.84,0.33,12.23,2.6,0.112,0,0,1,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(3,'Orange',47,0.94,11.75,0.12,9.35,2.4,0.015,0,0,0,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(4,'White rice, cooked',130,2.69,28.17,0.28,0.05,0.4,0.077,0,0,1,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(5,'Chicken breast, roasted',165,31.02,0,3.57,0,0,1.01,10000,85,74,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(6,'Egg, hard-boiled',155,12.58,1.12,10.61,1.12,0,3.267,10000,373,124,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(7,'White bread',266,7.64,50.61,3.29,5.34,2.4,0.717,10000,0,491,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(8,'Whole milk',61,3.15,4.8,3.25,5.05,0,1.865,10000,10,43,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(9,'Olive oil',884,0,0,100,0,0,13.808,0,0,2,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(10,'Baked potato',93,2.5,21.15,0.13,1.18,2.2,0.034,0,0,10,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(11,'Tomato',18,0.88,3.89,0.2,2.63,1.2,0.028,0,0,5,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(12,'Cucumber',15,0.65,3.63,0.11,1.67,0.5,0.037,0,0,2,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(13,'Salmon, baked',206,22.1,0,12.35,0,0,2.506,10000,63,61,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(14,'Almonds',579,21.15,21.55,49.93,4.35,12.5,3.802,0.015,0,1,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(15,'Plain yogurt',61,3.47,4.66,3.25,4.66,0,2.096,10000,13,46,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(16,'Cheddar cheese',403,24.9,1.28,33.14,0.52,0,21.092,10000,105,621,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(17,'Pasta, cooked',158,5.8,30.86,0.93,0.56,1.8,0.176,0,0,1,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(18,'Avocado',160,2,8.53,14.66,0.66,6.7,2.126,0,0,7,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(19,'Hummus',166,7.9,14.29,9.6,0.27,6,1.437,10000,0,379,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL),
(20,'Broccoli',34,2.82,6.64,0.37,1.7,2.6,0.039,0,0,33,100,'GRAMS','HUNDRED_GRAMS',NULL,NULL);
INSERT INTO FoodNameTranslations VALUES
(1,2,'תפוח עץ'),
(2,2,'בננה'),
(3,2,'תפוז'),
(4,2,'אורז לבן מבושל'),
(5,2,'חזה עוף צלוי'),
(6,2,'ביצה קשה'),
(7,2,'לחם לבן'),
(8,2,'חלב מלא'),
(9,2,'שמן זית'),
(10,2,'תפוח אדמה אפוי'),
(11,2,'עגבנייה'),
(12,2,'מלפפון'),
(13,2,'סלמון אפוי'),
(14,2,'שקדים'),
(15,2,'יוגורט טבעי'),
(16,2,'גבינת צ''דר'),
(17,2,'פסטה מבושלת'),
(18,2,'אבוקדו'),
(19,2,'חומוס'),
(20,2,'ברוקולי');
