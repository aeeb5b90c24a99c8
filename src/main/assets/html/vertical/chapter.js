var H = 0, pw = ###screen_width###, ph = ###full_screen_height###;
