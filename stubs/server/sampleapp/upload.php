<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. multipart profilePic (+ username, checksum)
reply(['code' => 200, 'profilePicName' => save_upload('profilePic', 'api.example')]);
